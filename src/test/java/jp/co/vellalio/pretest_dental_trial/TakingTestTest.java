/*
 * Drives the test flows of the app: the everyday, weak-question and field tests from MainActivity
 * through ExplainModeActivity, answering on QuestionActivity, and the result and review screens
 * that follow. The static helpers (CELLS, LIST, startQuestions, cell, answer and answerAll) are
 * also used by the other screen tests. They open the question screen on LIST and answer by
 * clicking the A to E choice cells. Answer records are written and read for the selection mode
 * that SettingManager reports at setup, which is the mode the screens record in. Records,
 * bookmarks and dialogs are read back through QuestionManager, BookMarkManager and the Screens
 * helpers.
 */
package jp.co.vellalio.pretest_dental_trial;

import static jp.co.vellalio.pretest_dental_trial.Screens.click;
import static jp.co.vellalio.pretest_dental_trial.Screens.follow;
import static jp.co.vellalio.pretest_dental_trial.Screens.start;
import static jp.co.vellalio.pretest_dental_trial.Screens.started;
import static jp.co.vellalio.pretest_dental_trial.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class TakingTestTest {
    /**
     * The view ids of the five choice cells, in A to E order, as indexed by the select list of a
     * question.
     */
    static final int[] CELLS = {R.id.selectioncell_a, R.id.selectioncell_b, R.id.selectioncell_c,
            R.id.selectioncell_d, R.id.selectioncell_e};
    /** Question 3 has a picture and an explanation picture; question 21 too. */
    static final List<Integer> LIST = Arrays.asList(3, 21, 1, 2, 4, 5, 6, 7, 8, 9);

    private QuestionManager qm;
    /**
     * The select-count flag from the settings. It chooses which of the two records RecordAsRight,
     * RecordAsMiss and the count getters use.
     */
    private boolean mode;

    @Before
    public void setUp() {
        qm = Screens.app().getQuestionManager();
        mode = Screens.app().getSettingManager().getSelectCountflag();
    }

    /**
     * Opens MainActivity and follows one of its test buttons to the explanation screen of that
     * test.
     */
    private static ExplainModeActivity openTest(int button_id) {
        return follow(start(MainActivity.class, null), button_id, ExplainModeActivity.class);
    }

    /**
     * Taps the start button and returns the question numbers that the started QuestionActivity
     * would ask.
     */
    private ArrayList<Integer> startedList(ExplainModeActivity explain) {
        explain.findViewById(R.id.btn_starttest).performClick();
        return started(explain, QuestionActivity.class).getIntegerArrayListExtra("QUES_LIST");
    }

    /**
     * A sorted set, so comparisons ignore the order in which questions are asked.
     */
    private static TreeSet<Integer> numbers(Integer... nums) {
        return new TreeSet<>(Arrays.asList(nums));
    }

    /** The question screen for LIST, opened after ExplainModeActivity has prepared the ad. */
    static QuestionActivity startQuestions() {
        ExplainModeActivity explain = openTest(R.id.btn_everyday);
        Intent intent = new Intent(explain, QuestionActivity.class).putIntegerArrayListExtra("QUES_LIST", new ArrayList<>(LIST));
        return start(QuestionActivity.class, intent);
    }

    static View cell(android.app.Activity screen, int i) {
        return screen.findViewById(R.id.selectionsview).findViewById(CELLS[i]);
    }

    /** Selects the right choices of question num, or one wrong choice, and answers. */
    static void answer(android.app.Activity quiz, int num, boolean right) {
        // With right true, every choice whose key is true is picked. With right false, only the
        // first wrong choice is picked, and the loop stops there.
        List<Question.Select> selects = Screens.app().getQuestionManager().getQuestion(num).getSelectList();
        for (int i = 0; i < 5; i++) {
            if (right ? selects.get(i).ans : !selects.get(i).ans) {
                cell(quiz, i).findViewById(R.id.selection_cel_layout).performClick();
                if (!right) {
                    break;
                }
            }
        }
        // Not idled: the answer's message fades out and leaves once the looper runs.
        quiz.findViewById(R.id.ansBtn).performClick();
    }

    /** Answers the first question right, the rest wrong, and returns the result screen's intent. */
    static Intent answerAll(QuestionActivity quiz) {
        // Passes a list that is then discarded, for callers that do not need the cells.
        return answerAll(quiz, new ArrayList<>());
    }

    /** As answerAll, and adds the A to E cells that each answered question showed. */
    static Intent answerAll(QuestionActivity quiz, List<List<String>> shown) {
        // Only the first question, 3, is answered right. The last next tap leaves the tenth
        // question for the result screen.
        for (int i = 0; i < LIST.size(); i++) {
            answer(quiz, LIST.get(i), i == 0);
            shown.add(cells(quiz));
            click(quiz, R.id.nextquesBtn);
        }
        return started(quiz, ResultActivity.class);
    }

    /** Each cell's text, with its pick and its right mark. */
    private static List<String> cells(android.app.Activity screen) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Reads the pick from the cell itself. The right mark is read from its visibility.
            boolean picked = ((SelectionCellView) cell(screen, i)).getSelected();
            boolean right = cell(screen, i).findViewById(R.id.right_imageview).getVisibility() == View.VISIBLE;
            // For example, a picked right choice reads "<text> picked right", and an unpicked
            // wrong choice reads just its text.
            cells.add(text(cell(screen, i), R.id.selection_cell_st) + (picked ? " picked" : "") + (right ? " right" : ""));
        }
        return cells;
    }

    private static String toastText(QuestionActivity quiz) {
        // The newest toast is the last child of the first child of the toast layout.
        ViewGroup toast = (ViewGroup) ((ViewGroup) quiz.findViewById(R.id.ques_toast_layout)).getChildAt(0);
        return ((TextView) toast.getChildAt(toast.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void everydayTestAsksUntriedQuestionsFirst() {
        // Questions 1 to 14 already have a try, so the ten untried ones, 15 to 24, fill the
        // everyday test.
        for (int n = 1; n <= 14; n++) {
            qm.getQuestion(n).RecordAsMiss(mode);
        }
        ExplainModeActivity explain = openTest(R.id.btn_everyday);
        assertEquals(explain.getString(R.string.btn_everyday), text(explain.getWindow().getDecorView(), R.id.bar_title));
        assertEquals(explain.getString(R.string.Explain_test_of_everyday), text(explain.getWindow().getDecorView(), R.id.explain_tv));
        assertEquals(numbers(15, 16, 17, 18, 19, 20, 21, 22, 23, 24), new TreeSet<>(startedList(explain)));
    }

    @Test
    public void weakTestAsksQuestionsUnderTheBorderFirst() {
        // Questions 1 to 3 end at 0% and the rest at 100%. All three must be among the ten asked,
        // since they fall under the border.
        for (int n = 1; n <= 24; n++) {
            if (n <= 3) {
                qm.getQuestion(n).RecordAsMiss(mode);
            } else {
                qm.getQuestion(n).RecordAsRight(mode);
            }
        }
        ArrayList<Integer> list = startedList(openTest(R.id.btn_notgood));
        assertEquals(10, list.size());
        assertTrue(list.containsAll(numbers(1, 2, 3)));
    }

    @Test
    public void fieldTestAsksTheTickedFieldsFirst() {
        FieldSelectActivity fields = follow(start(MainActivity.class, null), R.id.btn_fields, FieldSelectActivity.class);
        ListView list = fields.findViewById(R.id.field_listview);
        String[] names = fields.getResources().getStringArray(R.array.Field_array);
        // One row per field name. Row 2 shows the name and explanation at index 2.
        assertEquals(names.length, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(names[2], text(row, R.id.field_name));
        assertEquals(fields.getResources().getStringArray(R.array.Field_Explain_Array)[2], text(row, R.id.field_explain));

        // With no field ticked, the button only shows a message and starts nothing.
        fields.findViewById(R.id.field_select_btn).performClick();
        assertEquals(fields.getString(R.string.fieldselect_activity_no_select_dialog_msg), Screens.message(Screens.dialog()));
        assertNull(shadowOf(fields).getNextStartedActivity());

        // The position picks the row, not the view passed in. Ticking position 0 and then
        // inverting leaves every field ticked except 0.
        list.performItemClick(row, 0, 0);
        assertEquals(R.drawable.check, tick(list, 0));
        click(fields, R.id.field_reverse_check_btn);
        assertEquals(R.drawable.uncheck, tick(list, 0));
        assertEquals(R.drawable.check, tick(list, 2));
        // Inverting again restores only field 0. Ticking position 2 then makes fields 0 and 2 the
        // choice.
        click(fields, R.id.field_reverse_check_btn);
        list.performItemClick(row, 2, 0);
        assertEquals(R.drawable.check, tick(list, 2));

        fields.findViewById(R.id.field_select_btn).performClick();
        Intent intent = started(fields, ExplainModeActivity.class);
        assertEquals(DefValue.TEST_MODE.TEST_FIELDS, intent.getIntExtra("flag", -1));
        assertEquals(Arrays.asList(names[0], names[2]), intent.getStringArrayListExtra("field_names"));
        ArrayList<Integer> quiz = startedList(start(ExplainModeActivity.class, intent));
        assertEquals(10, quiz.size());
        // The seven questions of the two ticked fields are all asked. Three more questions fill
        // the test to ten.
        assertTrue(quiz.containsAll(numbers(1, 2, 3, 4, 8, 9, 10)));
    }

    private static int tick(ListView list, int position) {
        return Screens.shownResource((ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.field_check_img));
    }

    @Test
    public void answeringMarksRecordsAndShowsExplanationAndPicture() {
        QuestionActivity quiz = startQuestions();
        View screen = quiz.getWindow().getDecorView();
        Question q = qm.getQuestion(3);
        // The header shows the position, 1 of 10, and the new-question message, because question 3
        // has never been tried.
        assertEquals(quiz.getString(R.string.Question_msg) + "(1/10) " + quiz.getString(R.string.NewQuestion_sel_msg), text(screen, R.id.ques_quesinf_1));
        assertTrue(text(screen, R.id.ques_quesinf_2).startsWith("QC[000003] "));
        assertTrue(text(screen, R.id.page01_ques).startsWith(q.getQuesSt()));
        for (int i = 0; i < 5; i++) {
            assertEquals(q.getSelectList().get(i).select_st, text(cell(quiz, i), R.id.selection_cell_st));
        }

        // Answering with nothing picked shows the message and records no try.
        quiz.findViewById(R.id.ansBtn).performClick();
        assertEquals(quiz.getString(R.string.question_not_select_msg), text(screen, R.id.toast_msg_text));
        assertEquals(0, q.getTryCount(mode));

        answer(quiz, 3, true);
        assertEquals(quiz.getString(R.string.toast_right), toastText(quiz));
        for (int i = 0; i < 5; i++) {
            boolean ans = q.getSelectList().get(i).ans;
            assertEquals(ans, cell(quiz, i).findViewById(R.id.right_imageview).getVisibility() == View.VISIBLE);
            assertEquals(!ans, cell(quiz, i).findViewById(R.id.wrong_imageview).getVisibility() == View.VISIBLE);
        }
        // The right count is stored in the records preferences under the question number followed
        // by PREF_RIGHT_COUNT_SELECTION.
        assertEquals(1, quiz.getSharedPreferences(Question.PREF_RECORD_NAME, 0).getInt("3" + Question.PREF_RIGHT_COUNT_SELECTION, 0));
        assertEquals(1, q.getTryCount(mode));

        ViewFlipper flipper = quiz.findViewById(R.id.flipper);
        click(quiz, R.id.page01_explain_btn);
        assertEquals(2, flipper.getDisplayedChild());
        Spanned explain = (Spanned) ((TextView) quiz.findViewById(R.id.page03_explain)).getText();
        assertTrue(explain.toString().startsWith("エナメル質は約96%"));
        ImageSpan picture = explain.getSpans(0, explain.length(), ImageSpan.class)[0];
        assertEquals("k0003.jpg", picture.getSource());
        // The explanation picture is an ImageSpan whose width is scaled to the screen width.
        assertEquals(quiz.getResources().getDisplayMetrics().widthPixels, picture.getDrawable().getBounds().width());

        click(quiz, R.id.page03_pic_btn);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.reset_picBtn).getVisibility());
        // The reset button's word covers the button while it shows, and goes with it.
        View reset = quiz.findViewById(R.id.reset_picBtn);
        TextView word = (TextView) ((ViewGroup) reset.getParent()).getChildAt(1);
        assertEquals(quiz.getString(R.string.btn_reset_pic), word.getText().toString());
        assertEquals(reset.getWidth(), word.getWidth());
        MatrixImageView miv = quiz.findViewById(R.id.page02_miv);
        // Replaces the matrix with identity. Reset must restore the fit scale, the smaller of
        // width/320 and height/240 of the view.
        miv.setImageMatrix(new Matrix());
        click(quiz, R.id.reset_picBtn);
        float[] values = new float[9];
        miv.getImageMatrix().getValues(values);
        assertEquals(Math.min(miv.getWidth() / 320f, miv.getHeight() / 240f), values[Matrix.MSCALE_X], 0.001);

        // Leaving the picture page shrinks the reset word to width 0.
        click(quiz, R.id.page02_ques_btn);
        assertEquals(0, word.getWidth());
        // The next question starts again on page 0 with question 21. A wrong answer there adds a
        // try but no right answer.
        click(quiz, R.id.nextquesBtn);
        assertEquals(0, flipper.getDisplayedChild());
        assertTrue(text(screen, R.id.ques_quesinf_2).startsWith("QC[000021] "));
        answer(quiz, 21, false);
        assertEquals(quiz.getString(R.string.toast_miss), toastText(quiz));
        assertEquals(1, qm.getQuestion(21).getTryCount(mode));
        assertEquals(0, qm.getQuestion(21).getRightCount(mode));
    }

    @Test
    public void lastNextOpensResultAndBackLeavesThroughTheAd() {
        QuestionActivity quiz = startQuestions();
        Intent result = answerAll(quiz);
        // The result screen receives the same question list in the same order.
        assertEquals(LIST, result.getIntegerArrayListExtra("QUES_LIST"));

        QuestionActivity again = startQuestions();
        // Back asks before stopping. Confirming goes to MainActivity, finishes the quiz, and
        // leaves no interstitial ad held.
        again.onBackPressed();
        AlertDialog stop = Screens.dialog();
        assertEquals(again.getString(R.string.alert_dialog_stop_msg), Screens.message(stop));
        Screens.press(stop, DialogInterface.BUTTON_POSITIVE);
        started(again, MainActivity.class);
        assertTrue(again.isFinishing());
        assertNull(Screens.app().getInterstitialAd());
    }

    @Test
    public void resultListsEachQuestionAndOpensItsReview() {
        List<List<String>> shown = new ArrayList<>();
        ResultActivity result = start(ResultActivity.class, answerAll(startQuestions(), shown));
        ListView list = result.findViewById(R.id.result_listView);
        // One row per asked question. Row 0 is question 3, answered right at 100%, and row 1 is
        // question 21, missed at 0%. The icon and background colour follow each answer.
        assertEquals(10, list.getAdapter().getCount());
        View right = list.getAdapter().getView(0, null, list);
        assertEquals("第1問", text(right, R.id.result_ques_num));
        assertEquals("正答率 100% (X)", text(right, R.id.result_rate));
        assertEquals("QC[000003]", text(right, R.id.result_ques_code));
        assertEquals("一般 解剖学", text(right, R.id.result_field));
        assertEquals(R.drawable.right, Screens.shownResource((ImageView) right.findViewById(R.id.result_icon)));
        assertEquals(result.getColor(R.color.resultrow_bg_right), ((ColorDrawable) right.getBackground()).getColor());
        View miss = list.getAdapter().getView(1, null, list);
        assertEquals("正答率 0% (X)", text(miss, R.id.result_rate));
        assertEquals(R.drawable.miss, Screens.shownResource((ImageView) miss.findViewById(R.id.result_icon)));
        assertEquals(result.getColor(R.color.resultrow_bg_miss), ((ColorDrawable) miss.getBackground()).getColor());

        // Opening the missed row reviews question 21 with the answer button hidden.
        list.performItemClick(miss, 1, 0);
        Intent intent = started(result, ResultQuestionActivity.class);
        ResultQuestionActivity review = start(ResultQuestionActivity.class, intent);
        assertTrue(text(review.getWindow().getDecorView(), R.id.ques_quesinf_2).startsWith("QC[000021] "));
        assertEquals(View.GONE, review.findViewById(R.id.ansBtn).getVisibility());
        // The A to E order, the picks and the right marks of the test screen.
        assertEquals(shown.get(1), cells(review));
        // The review screen offers the explanation page, and back finishes it.
        click(review, R.id.page01_explain_btn);
        assertEquals(2, ((ViewFlipper) review.findViewById(R.id.flipper)).getDisplayedChild());
        click(review, R.id.backBtn);
        assertTrue(review.isFinishing());

        // Back from the result screen returns to MainActivity, finishes the result screen, and
        // leaves no ad held.
        result.onBackPressed();
        started(result, MainActivity.class);
        assertTrue(result.isFinishing());
        assertNull(Screens.app().getInterstitialAd());
    }

    @Test
    public void bookmarkButtonsShowTheBuyDialogOfTheTrial() {
        QuestionActivity quiz = startQuestions();
        Intent resultIntent = answerAll(quiz);
        ResultActivity result = start(ResultActivity.class, resultIntent);
        ListView list = result.findViewById(R.id.result_listView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ResultQuestionActivity review = start(ResultQuestionActivity.class, started(result, ResultQuestionActivity.class));
        // The bookmark buttons on the question, result and review screens. Each one opens the same
        // buy message.
        Object[][] buttons = {{quiz, R.id.page03_bookmark_btn}, {result, R.id.btnRightOnly},
                {result, R.id.btnMissOnly}, {review, R.id.page03_bookmark_btn}};
        for (Object[] button : buttons) {
            android.app.Activity screen = (android.app.Activity) button[0];
            click(screen, (Integer) button[1]);
            AlertDialog buy = Screens.dialog();
            assertEquals(screen.getString(R.string.bookmark_alert_msg), Screens.message(buy));
            // Confirming opens the store page of the full app with ACTION_VIEW.
            Screens.press(buy, DialogInterface.BUTTON_POSITIVE);
            Intent store = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=jp.co.vellalio.pretest_dental", store.getDataString());
        }
        // None of the buttons added a bookmark. The quiz screen stays open after the dialogs.
        assertTrue(Screens.app().getBookmarkManeger().getBookMarkList().isEmpty());
        assertFalse(quiz.isFinishing());
    }
}
