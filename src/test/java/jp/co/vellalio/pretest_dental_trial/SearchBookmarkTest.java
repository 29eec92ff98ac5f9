/*
 * Drives the keyword search screen, the bookmark list and the single-question practice screen
 * under Robolectric. The search and bookmark screens are reached from MainActivity through their
 * buttons, and the practice screen is started directly with an intent. Before a screen opens,
 * bookmarks and answer records are placed directly in BookMarkManager and QuestionManager.
 * Afterwards the outcome is read back from those managers. The helpers build each list row with
 * the adapter's getView, so they read what a row shows without scrolling. Taps on a freshly built
 * row act on state held behind the adapter.
 */
package jp.co.vellalio.pretest_dental_trial;

import static jp.co.vellalio.pretest_dental_trial.Screens.click;
import static jp.co.vellalio.pretest_dental_trial.Screens.follow;
import static jp.co.vellalio.pretest_dental_trial.Screens.start;
import static jp.co.vellalio.pretest_dental_trial.Screens.started;
import static jp.co.vellalio.pretest_dental_trial.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchBookmarkTest {
    private QuestionManager qm;
    private BookMarkManager bm;

    @Before
    public void setUp() {
        qm = Screens.app().getQuestionManager();
        bm = Screens.app().getBookmarkManeger();
    }

    /**
     * Builds every row and keeps only the digits of its code label, parsing them as the question
     * number. This gives the order the list shows.
     */
    private static List<Integer> shownNumbers(ListView list, int code_id) {
        List<Integer> nums = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String code = text(list.getAdapter().getView(i, null, list), code_id);
            nums.add(Integer.valueOf(code.replaceAll("[^0-9]", "")));
        }
        return nums;
    }

    /**
     * Returns the drawable resource shown by the check image of a freshly built row.
     */
    private static int check(ListView list, int position, int check_id) {
        return Screens.shownResource((ImageView) list.getAdapter().getView(position, null, list).findViewById(check_id));
    }

    /**
     * Clicks the check of a newly built row, not one on screen. Later reads build new rows, so the
     * checked state must be stored behind the adapter.
     */
    private static void tapCheck(ListView list, int position, int check_id) {
        list.getAdapter().getView(position, null, list).findViewById(check_id).performClick();
    }

    /**
     * Taps the button and returns the dialog it opened.
     */
    private static AlertDialog confirm(Activity screen, int button_id) {
        click(screen, button_id);
        return Screens.dialog();
    }

    @Test
    public void keywordSearchListsSortsChecksAndBookmarks() {
        SearchActivity search = follow(start(MainActivity.class, null), R.id.btn_search, SearchActivity.class);
        ListView list = search.findViewById(R.id.search_listview);
        // This word stands only in a choice of question 7.
        Screens.search(search, "耳下腺乳頭");
        assertEquals(Arrays.asList(7), shownNumbers(list, R.id.search_ques_code));
        // The title counts the hits, here one.
        assertEquals("検索結果 1件", text(search.getWindow().getDecorView(), R.id.bar_title));

        // Two words separated by a full-width space: questions holding either word are listed, in
        // number order.
        Screens.search(search, "永久歯　エナメル質");
        assertEquals(Arrays.asList(1, 2, 3, 16), shownNumbers(list, R.id.search_ques_code));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("必修 解剖学", text(row, R.id.search_field));
        // An untried question shows "新問" instead of a rate.
        assertEquals("新問", text(row, R.id.search_rate));

        // This word is in every question, so all 24 questions are listed.
        Screens.search(search, "どれか");
        assertEquals(24, list.getAdapter().getCount());
        // One press moves from number order to field order and relabels the button. The direction
        // button then puts questions 22 to 24 first.
        click(search, R.id.sortBtn);
        assertEquals("分野順", ((TextView) search.findViewById(R.id.sortBtn)).getText().toString());
        click(search, R.id.search_asc_btn);
        assertEquals(Arrays.asList(22, 23, 24), shownNumbers(list, R.id.search_ques_code).subList(0, 3));
        // Two more presses go round the three search ways back to number order.
        click(search, R.id.sortBtn);
        click(search, R.id.sortBtn);
        assertEquals("問題番号順", ((TextView) search.findViewById(R.id.sortBtn)).getText().toString());

        // With nothing checked, the bookmark button only shows a message.
        assertEquals(search.getString(R.string.search_dialog_nocheck_msg), Screens.message(confirm(search, R.id.search_bookmark_btn)));
        // Row 23 is the last of the 24 rows. Select-all and unselect-all both reach it without it
        // being built on screen.
        click(search, R.id.search_allselect_btn);
        assertEquals(R.drawable.check, check(list, 23, R.id.search_check_button));
        click(search, R.id.search_unselect_btn);
        assertEquals(R.drawable.uncheck, check(list, 23, R.id.search_check_button));
        // In number order, positions 0 and 5 hold questions 1 and 6. These are the two numbers
        // bookmarked below.
        tapCheck(list, 0, R.id.search_check_button);
        tapCheck(list, 5, R.id.search_check_button);
        assertEquals(R.drawable.check, check(list, 5, R.id.search_check_button));
        AlertDialog add = confirm(search, R.id.search_bookmark_btn);
        assertEquals("チェックした2問をブックマークに登録しますか？", Screens.message(add));
        Screens.press(add, DialogInterface.BUTTON_POSITIVE);
        assertEquals(search.getString(R.string.search_dialog_bookamrk_add_msg), Screens.message(Screens.dialog()));
        // The list is sorted here because the order of getBookMarkList depends on the bookmark
        // sort setting.
        assertEquals(Arrays.asList(1, 6), bm.getBookMarkList().stream().sorted().toList());

        // The position decides which question opens, not the view passed in: position 2 in number
        // order is question 3. Search opens the practice screen with MODE 2.
        list.performItemClick(row, 2, 0);
        Intent intent = started(search, BookMarkSearchQuestionActivity.class);
        assertEquals(3, intent.getIntExtra("QUES_NUM", -1));
        assertEquals(2, intent.getIntExtra("MODE", -1));
    }

    @Test
    public void bookmarkListShowsSortsAndDeletes() {
        // All three are bookmarked within the same second. Question 5 ends at 100%, question 9 at
        // 0%, and question 2 stays untried.
        bm.setBookMark(2);
        bm.setBookMark(5);
        bm.setBookMark(9);
        qm.getQuestion(5).RecordAsRight(true);
        qm.getQuestion(9).RecordAsMiss(true);
        BookMarkActivity bookmarks = follow(start(MainActivity.class, null), R.id.btn_bookmark, BookMarkActivity.class);
        ListView list = bookmarks.findViewById(R.id.bookmark_listview);
        assertEquals("ブックマーク 3件", text(bookmarks.getWindow().getDecorView(), R.id.bar_title));
        // Bookmarked in the same second, so the registration-date order falls back to the number.
        assertEquals(Arrays.asList(2, 5, 9), qmOrder(list));
        View row = list.getAdapter().getView(1, null, list);
        // Shows the registration date and the time, with other text between them.
        assertTrue(text(row, R.id.bookmark_datetime).matches("\\d{4}-\\d\\d-\\d\\d .+ \\d\\d:\\d\\d"));
        assertEquals("一般 生理学", text(row, R.id.bookmark_field));
        assertEquals(qm.getQuestion(5).getQuesSt(), text(row, R.id.bookmark_ques));
        assertEquals("正答率 100% (X)", text(row, R.id.bookmark_rate));
        // The row colour follows the record: right uses B_Color_C, missed uses R_Color_C, and
        // untried stays white.
        assertEquals(bookmarks.getColor(R.color.B_Color_C), ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(bookmarks.getColor(R.color.R_Color_C), ((ColorDrawable) list.getAdapter().getView(2, null, list).getBackground()).getColor());
        assertEquals(bookmarks.getColor(R.color.white), ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());

        String[] ways = bookmarks.getResources().getStringArray(R.array.Bookmark_Sort_Array);
        // Two presses reach the third bookmark way, which orders 5 (100%), 9 (0%) and 2 (untried).
        // The direction button reverses this.
        click(bookmarks, R.id.sortBtn);
        click(bookmarks, R.id.sortBtn);
        assertEquals(ways[2], ((TextView) bookmarks.findViewById(R.id.sortBtn)).getText().toString());
        assertEquals(Arrays.asList(5, 9, 2), qmOrder(list));
        click(bookmarks, R.id.bookmark_asc_btn);
        assertEquals(Arrays.asList(2, 9, 5), qmOrder(list));

        click(bookmarks, R.id.bookmark_allselect_btn);
        click(bookmarks, R.id.bookmark_unselect_btn);
        assertEquals(bookmarks.getString(R.string.bookmark_del_dialog_nocheck_msg), Screens.message(confirm(bookmarks, R.id.bookmark_delete_btn)));
        // In the reversed order, position 1 is question 9. Deleting it leaves 2 and 5, and the
        // title count falls to 2.
        tapCheck(list, 1, R.id.bookmark_check_button);
        assertEquals(R.drawable.check, check(list, 1, R.id.bookmark_check_button));
        AlertDialog delete = confirm(bookmarks, R.id.bookmark_delete_btn);
        assertEquals("チェックした1問をブックマークから削除しますか？", Screens.message(delete));
        Screens.press(delete, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(2, 5), qmOrder(list));
        assertEquals("ブックマーク 2件", text(bookmarks.getWindow().getDecorView(), R.id.bar_title));

        // After the delete, position 1 is question 5. The bookmark list opens the practice screen
        // with MODE 1.
        list.performItemClick(row, 1, 0);
        Intent intent = started(bookmarks, BookMarkSearchQuestionActivity.class);
        assertEquals(5, intent.getIntExtra("QUES_NUM", -1));
        assertEquals(1, intent.getIntExtra("MODE", -1));
    }

    /** The bookmark list shows no number, so its rows are matched to questions by their text. */
    private List<Integer> qmOrder(ListView list) {
        List<Integer> nums = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String ques = text(list.getAdapter().getView(i, null, list), R.id.bookmark_ques);
            // Compares the row text with every question. A question text shared by two questions
            // would add both numbers.
            for (int n = 1; n <= qm.getQuestionCount(); n++) {
                if (qm.getQuestion(n).getQuesSt().equals(ques)) {
                    nums.add(n);
                }
            }
        }
        return nums;
    }

    /**
     * Starts the practice screen directly with an explicit component, the question number and the
     * mode, without going through a list.
     */
    private static BookMarkSearchQuestionActivity practice(int num, int mode) {
        Intent intent = new Intent().putExtra("QUES_NUM", num).putExtra("MODE", mode);
        intent.setClassName("jp.co.vellalio.pretest_dental_trial", BookMarkSearchQuestionActivity.class.getName());
        return start(BookMarkSearchQuestionActivity.class, intent);
    }

    @Test
    public void singleQuestionPracticeAnswersWithoutRecording() {
        // In MODE 1, from the bookmark list, the bookmark button is hidden.
        BookMarkSearchQuestionActivity one = practice(21, 1);
        View screen = one.getWindow().getDecorView();
        assertEquals(View.GONE, one.findViewById(R.id.page03_bookmark_btn).getVisibility());
        assertTrue(text(screen, R.id.ques_quesinf_2).startsWith("QC[000021] "));
        List<Question.Select> selects = qm.getQuestion(21).getSelectList();
        for (int i = 0; i < 5; i++) {
            assertEquals(selects.get(i).select_st, text(TakingTestTest.cell(one, i), R.id.selection_cell_st));
        }
        // Answering with no choice picked shows the message and answers nothing.
        one.findViewById(R.id.ansBtn).performClick();
        assertEquals(one.getString(R.string.question_not_select_msg), text(screen, R.id.toast_msg_text));

        // After a right answer, each choice shows the right mark exactly when its key is true. The
        // try count stays 0, so practice answers are not recorded.
        TakingTestTest.answer(one, 21, true);
        for (int i = 0; i < 5; i++) {
            assertEquals(selects.get(i).ans, TakingTestTest.cell(one, i).findViewById(R.id.right_imageview).getVisibility() == View.VISIBLE);
        }
        assertEquals(0, qm.getQuestion(21).getTryCount(true));
        // The explanation button flips to page 2, and the picture button then loads the picture
        // into page02_miv.
        click(one, R.id.page01_explain_btn);
        assertEquals(2, ((ViewFlipper) one.findViewById(R.id.flipper)).getDisplayedChild());
        click(one, R.id.page03_pic_btn);
        assertTrue(((ImageView) one.findViewById(R.id.page02_miv)).getDrawable() != null);

        // In MODE 2, from search, the bookmark button shows, but in this trial it only opens the
        // buy message and bookmarks nothing.
        BookMarkSearchQuestionActivity found = practice(3, 2);
        assertEquals(View.VISIBLE, found.findViewById(R.id.page03_bookmark_btn).getVisibility());
        click(found, R.id.page03_bookmark_btn);
        assertEquals(found.getString(R.string.bookmark_alert_msg), Screens.message(Screens.dialog()));
        assertTrue(bm.getBookMarkList().isEmpty());
    }
}
