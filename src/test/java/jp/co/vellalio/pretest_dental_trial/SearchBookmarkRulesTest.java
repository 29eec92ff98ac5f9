/*
 * Checks keyword search, the search and bookmark sort orders, and the bookmark store by calling
 * the application's managers directly, with no screen open. setUp takes QuestionManager,
 * BookMarkManager and SettingManager from the application before each test. QuestionManager and
 * BookMarkManager read their sort way and direction from SettingManager, so each test sets those
 * before asking for a list. Answer records come from RecordAsRight and RecordAsMiss. Bookmark
 * dates are written straight into the bookmark preferences under "<number>_date" keys so that the
 * registration order is fixed.
 */
package jp.co.vellalio.pretest_dental_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The keyword match, the search and bookmark sort orders, and BookMarkManager's store. */
@RunWith(RobolectricTestRunner.class)
public class SearchBookmarkRulesTest {
    private QuestionManager qm;
    private BookMarkManager bm;
    private SettingManager sm;

    @Before
    public void setUp() {
        qm = Screens.app().getQuestionManager();
        bm = Screens.app().getBookmarkManeger();
        sm = Screens.app().getSettingManager();
    }

    /**
     * Splits the typed words with CommonFunction.KeyStringToArray and returns the numbers of the
     * matching questions.
     */
    private List<Integer> search(String words) {
        return qm.getKeywordSearchList(CommonFunction.KeyStringToArray(words));
    }

    @Test
    public void keywordMatchesEachSearchedColumnAndAnyWord() {
        assertEquals(Arrays.asList(6), search("プチアリン"));   // explanation
        assertEquals(Arrays.asList(21), search("半埋伏で"));    // text
        assertEquals(Arrays.asList(6), search("ラクターゼ"));   // choice
        assertEquals(Arrays.asList(22, 23, 24), search("歯科矯正学"));   // field
        assertEquals(Arrays.asList(1), search("歯数"));         // key
        // A full-width space and a plain space both separate words. A question matches if it
        // contains any one word. The result comes out in rising number order whatever the order of
        // the words.
        assertEquals(Arrays.asList(1, 6), search("プチアリン　歯数"));
        assertEquals(Arrays.asList(1, 6), search("歯数 プチアリン"));
        // No words at all gives an empty list, not every question.
        assertTrue(qm.getKeywordSearchList(new String[0]).isEmpty());
    }

    /**
     * Sets the sort way and direction before resorting, because reSortSearchList reads both from
     * SettingManager. Each call gets a fresh ArrayList in the given order.
     */
    private List<Integer> resort(int way, boolean asc, Integer... nums) {
        sm.setSearchSortWay(way);
        sm.setSearchSortAsc(asc);
        return qm.reSortSearchList(new ArrayList<>(Arrays.asList(nums)));
    }

    @Test
    public void searchResultsSortByNumberFieldAndRate() {
        // Question 1 ends at 100%, question 2 at 0%, and question 23 at 50% (one right, one miss).
        // Question 22 stays untried.
        qm.getQuestion(1).RecordAsRight(true);
        qm.getQuestion(2).RecordAsMiss(true);
        qm.getQuestion(23).RecordAsRight(true);
        qm.getQuestion(23).RecordAsMiss(true);
        // The number 999 is dropped from the result, so numbers with no question behind them are
        // not kept. With the direction flag false the numbers come out rising.
        assertEquals(Arrays.asList(1, 2, 22, 23), resort(DefValue.SERACH_SORT_WAY.QUES_NUM, false, 22, 1, 999, 23, 2));
        assertEquals(Arrays.asList(23, 22, 2, 1), resort(DefValue.SERACH_SORT_WAY.QUES_NUM, true, 22, 1, 23, 2));
        assertEquals(Arrays.asList(1, 2, 22, 23), resort(DefValue.SERACH_SORT_WAY.FILED, false, 22, 1, 23, 2));
        // In field order with the flag true, 22 and 23 come before 1 and 2, the reverse of the
        // false case.
        assertEquals(Arrays.asList(22, 23, 1, 2), resort(DefValue.SERACH_SORT_WAY.FILED, true, 22, 1, 23, 2));
        // Rate order with the flag false: 1 at 100%, 23 at 50%, 2 at 0%, and untried 22 last. The
        // true case reverses this exactly.
        assertEquals(Arrays.asList(1, 23, 2, 22), resort(DefValue.SERACH_SORT_WAY.RIGHT_RATE, false, 22, 1, 23, 2));
        assertEquals(Arrays.asList(22, 2, 23, 1), resort(DefValue.SERACH_SORT_WAY.RIGHT_RATE, true, 22, 1, 23, 2));
    }

    @Test
    public void bookmarksSortByRegistrationDateAndTheOtherWays() {
        // Only "_date" keys are written, yet 1, 2 and 22 become the bookmark list, so the list is
        // built from these keys. Question 1 is the newest, 22 is next, and 2 is the oldest.
        Screens.app().getSharedPreferences(BookMarkManager.PREF_RECORD_NAME, Context.MODE_PRIVATE).edit()
                .putString("1_date", "2026-01-03T09:00:00")
                .putString("2_date", "2026-01-01T09:00:00")
                .putString("22_date", "2026-01-02T09:00:00")
                .commit();
        qm.getQuestion(22).RecordAsRight(true);
        sm.setBookMarkSortWay(DefValue.BOOKMARK_SORT_WAY.REGIST_DATE);
        // Registration-date order with the default direction puts the newest first: 1 (Jan 3), 22
        // (Jan 2), 2 (Jan 1).
        assertEquals(Arrays.asList(1, 22, 2), bm.getBookMarkList());
        sm.changeBookMarkSortAsc();
        assertEquals(Arrays.asList(2, 22, 1), bm.getBookMarkList());
        // Each setNextBookMarkSortWay moves to the next of the four bookmark ways and keeps the
        // flipped direction. Question 22 is the only one with a right answer, which separates it
        // in the third way.
        sm.setNextBookMarkSortWay();
        assertEquals(Arrays.asList(1, 2, 22), bm.getBookMarkList());
        sm.setNextBookMarkSortWay();
        assertEquals(Arrays.asList(22, 1, 2), bm.getBookMarkList());
        sm.setNextBookMarkSortWay();
        assertEquals(Arrays.asList(1, 2, 22), bm.getBookMarkList());
        sm.changeBookMarkSortAsc();
        // Flipping the direction of the last way reverses it completely.
        assertEquals(Arrays.asList(22, 2, 1), bm.getBookMarkList());
    }

    @Test
    public void bookmarkStoreSetsDatesDeletesAndLists() {
        long now = System.currentTimeMillis();
        bm.setBookMark(4);
        bm.setBookMark(12);
        Date date = bm.getBookMarkDate(4);
        // setBookMark stamps the current time, so the stored date must fall within a minute of
        // now. A question that was never bookmarked has no date (null).
        assertTrue(Math.abs(date.getTime() - now) < 60_000);
        assertNull(bm.getBookMarkDate(5));
        // A key without the "_date" suffix does not make question 7 a bookmark.
        Screens.app().getSharedPreferences(BookMarkManager.PREF_RECORD_NAME, Context.MODE_PRIVATE).edit()
                .putString("7", "no date key").commit();
        sm.setBookMarkSortWay(DefValue.BOOKMARK_SORT_WAY.QUES_NUM);
        assertEquals(Arrays.asList(4, 12), bm.getBookMarkList());
        bm.delBookMark(4);
        // Deleting question 5, which is not bookmarked, leaves the list unchanged and throws
        // nothing.
        bm.delBookMark(5);
        assertEquals(Arrays.asList(12), bm.getBookMarkList());
        // clearBookMark removes every entry.
        bm.clearBookMark();
        assertTrue(bm.getBookMarkList().isEmpty());
    }
}
