/*
 * Groups of int codes passed between screens and compared by value. For example, the TEST_MODE
 * code travels as the "flag" extra and is matched in ExplainModeActivity.
 */
package jp.co.vellalio.pretest_dental_trial;

public class DefValue {
    public static class BOOKMARK_SORT_WAY {
        public final static int REGIST_DATE = 0;
        public final static int FILED = 1;
        public final static int RIGHT_RATE = 2;
        public final static int QUES_NUM = 3;
    }

    /**
     * Numbered apart from BOOKMARK_SORT_WAY: QUES_NUM is 0 here but 3 there, so a code from one
     * group must not be read as the other.
     */
    public static class SERACH_SORT_WAY {
        public final static int QUES_NUM = 0;
        public final static int FILED = 1;
        public final static int RIGHT_RATE = 2;
    }

    public static class QUES_DISP_MODE {
        public final static int BOOKMARK = 1;
        public final static int SEARCH = 2;
    }

    public static class QUES_STATE {
        public final static int QUESTION = 1;
        public final static int EXPLAIN = 2;
        public final static int RESULT = 3;
    }

    public static class TEST_MODE {
        public final static int TEST_EVERYDAY = 0;
        public final static int TEST_NOTGOOD = 1;
        public final static int TEST_ROWRATE = 2;
        public final static int TEST_FIELDS = 3;
    }
}
