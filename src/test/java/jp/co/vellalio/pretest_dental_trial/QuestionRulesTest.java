/*
 * Checks, on the app's shared QuestionManager, how each question list is filled and how Question
 * parses a line and keeps its records, plus the CommonFunction text helpers. The record helper
 * writes answers straight onto the manager's questions, so the list rules are tested from known
 * records.
 */
package jp.co.vellalio.pretest_dental_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The rules the tests rest on: QuestionManager's lists, Question's lines and records, text helpers. */
@RunWith(RobolectricTestRunner.class)
public class QuestionRulesTest {
    /**
     * One question line; the test below expects number 7, field 生理学 and exactly the first two of
     * its five choices marked right.
     */
    private static final String LINE = "7,生理学,一般,味蕾,,5,2,味蕾を含むのはどれか。,有郭乳頭,茸状乳頭,糸状乳頭,口蓋扁桃,耳下腺乳頭,解説";

    private Context app;
    private QuestionManager qm;

    @Before
    public void setUp() {
        app = Screens.app();
        qm = Screens.app().getQuestionManager();
    }

    /**
     * Records one answer for every question from "from" to "to" inclusive, in counting mode true.
     */
    private void record(int from, int to, boolean right) {
        for (int n = from; n <= to; n++) {
            if (right) {
                qm.getQuestion(n).RecordAsRight(true);
            } else {
                qm.getQuestion(n).RecordAsMiss(true);
            }
        }
    }

    /** Ten distinct numbers that hold every expected one. */
    private static void assertTenWith(List<Integer> list, Integer... expected) {
        assertEquals(10, list.size());
        // The set size catches a number listed twice.
        assertEquals(10, new HashSet<>(list).size());
        assertTrue(list + " lacks " + Arrays.toString(expected), list.containsAll(Arrays.asList(expected)));
    }

    @Test
    public void newListFillsUpWithTriedQuestionsWhenTooFewAreNew() {
        record(1, 20, false);
        // After 1 to 20 are missed, only 21 to 24 are expected to be new, fewer than ten, so the
        // rest must come from tried questions.
        assertTenWith(qm.getNewQuesList(10), 21, 22, 23, 24);
    }

    @Test
    public void poorListUsesTheBorderFromSettings() {
        record(1, 24, true);
        record(1, 10, true);
        record(1, 10, false);
        // 1 to 10 are right 2 of 3 times (66%): poor under the default border of 80, not under 60.
        HashSet<Integer> poor = new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
        assertEquals(poor, new HashSet<>(qm.getPoorQuesList(10)));
        // A second SettingManager on the same context changes the stored border, and the next call
        // must already use it.
        new SettingManager(app).setBorderNigateRateSt("60");
        assertNotEquals(poor, new HashSet<>(qm.getPoorQuesList(10)));
    }

    @Test
    public void fieldListFillsUpWithoutRepeatingAQuestion() {
        ArrayList<String> fields = new ArrayList<>(Arrays.asList("生理学", "病理学", "口腔外科学"));
        // Repeated twenty times so a repeat that appears only on some calls is caught; the eight
        // listed numbers must be in every list.
        for (int i = 0; i < 20; i++) {
            assertTenWith(qm.getfieldQuesList(10, fields), 5, 6, 7, 8, 9, 10, 20, 21);
        }
    }

    @Test
    public void generatedListKeepsKnownListedQuestionsAndFillsUp() {
        // 999 is not a known question and must be dropped, while 4 and 17 stay and the list is
        // filled up to ten.
        List<Integer> list = qm.getGenrateQuesList(10, new ArrayList<>(Arrays.asList(4, 999, 17)));
        assertTenWith(list, 4, 17);
        assertFalse(list.contains(999));
    }

    @Test
    public void lineParsingMarksTheFirstChoicesCorrect() {
        Question q = new Question(LINE, app);
        assertEquals(7, q.getNum());
        assertEquals("生理学", q.getField());
        int right = 0;
        for (Question.Select select : q.getSelectList()) {
            if (select.ans) {
                right++;
                assertTrue(select.select_st.equals("有郭乳頭") || select.select_st.equals("茸状乳頭"));
            }
        }
        assertEquals(2, right);
        // A line cut short leaves number 0, no question text and no choices rather than throwing.
        Question broken = new Question("7,生理学,一般", app);
        assertEquals(0, broken.getNum());
        assertNull(broken.getQuesSt());
        assertTrue(broken.getSelectList().isEmpty());
    }

    @Test
    public void recordsAreKeptPerCountingModeAndStored() {
        Question q = new Question(LINE, app);
        q.RecordAsRight(true);
        q.RecordAsMiss(true);
        // Counting mode false keeps a separate tally, and a new Question for the same line reads
        // both back.
        q.RecordAsMiss(false);
        Question reloaded = new Question(LINE, app);
        assertEquals(2, reloaded.getTryCount(true));
        assertEquals(1, reloaded.getRightCount(true));
        assertEquals(1, reloaded.getTryCount(false));
        assertEquals(0, reloaded.getRightCount(false));
    }

    @Test
    public void textHelpers() {
        // 440 px wide gives sizes from 22 (20 a line) up to the first step at or above 40.
        assertEquals(22f, CommonFunction.getQuesSize("あ".repeat(400), 100, 440), 0.001);
        assertEquals(40f, CommonFunction.getQuesSize("短い", 800, 440), 0.001);
        float longer = CommonFunction.getQuesSize("あ".repeat(100), 200, 440);
        assertTrue(longer > 22f && longer < CommonFunction.getQuesSize("あ".repeat(50), 200, 440));
        // Only the exact lowercase "<br>" counts; "<BR>" and "<br/>" do not, giving 2.
        assertEquals(2, CommonFunction.BrCount("a<br>b<br>c<BR>d<br/>"));
        assertEquals("太字と改行", CommonFunction.HtmlTagRemover("<b>太字</b>と<br>改行"));
        // isNumber takes an optional minus and digits only, so "+3", "1.5" and the empty string
        // fail.
        assertTrue(CommonFunction.isNumber("-3"));
        assertFalse(CommonFunction.isNumber("+3") || CommonFunction.isNumber("1.5") || CommonFunction.isNumber(""));
        // The suffix comes back lowercased, empty for a name without a dot and null for null.
        assertEquals("jpg", CommonFunction.getSuffix("a.JPG"));
        assertEquals("", CommonFunction.getSuffix("noext"));
        assertNull(CommonFunction.getSuffix(null));
        assertEquals("k0003.jpg", CommonFunction.getFileName("kaisetu_pic/k0003.jpg"));
        // The name is the part after the last slash, so "/" gives an empty string.
        assertEquals("", CommonFunction.getFileName("/"));
        // Both the full-width and the ASCII space split keywords.
        assertEquals(Arrays.asList("歯周", "ポケット", "深さ"), Arrays.asList(CommonFunction.KeyStringToArray("歯周　ポケット 深さ")));
    }
}
