/*
 * Covers the settings screen and its value picker, the choice text size setting, links inside the
 * explanation, pinch zoom on the question text, the cycling of the sort ways, and the DateManager
 * format. Settings rows open SelectListActivity for a value. Robolectric does not run that round
 * trip, so pick starts the picker by hand from the captured intent, taps a choice, leaves, and
 * feeds the picker's result back with receiveResult. Other tests open the question screen through
 * TakingTestTest's helpers and act on it with synthetic touch events.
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

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Builds a fresh row so its labels show the current settings.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Picks the row of the picker that a settings row opened, leaves it, and hands the result back. */
    private static void pick(SettingActivity setting, ListView list, int position, int picked_row) {
        // Taps the settings row and captures the picker intent it started. The same intent is then
        // used both to start the picker and to match the result back to the request.
        list.performItemClick(row(list, position), position, 0);
        Intent request = started(setting, SelectListActivity.class);
        SelectListActivity picker = start(SelectListActivity.class, request);
        ListView choices = picker.findViewById(R.id.selectListView);
        // Row 0 of the picker is its title, so choice k is at row k + 1.
        choices.performItemClick(row(choices, picked_row), picked_row, 0);
        click(picker, R.id.backBtn);
        ShadowActivity shadow = shadowOf(picker);
        shadowOf(setting).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void settingsRowsShowStoreAndOpen() {
        SettingManager sm = Screens.app().getSettingManager();
        QuestionManager qm = Screens.app().getQuestionManager();
        // Records in X mode (flag true) for 1 and 2, and in super X mode (flag false) for 3. Rows
        // 11 and 12 count them: 2 of 24 is 8%, and 1 of 24 is 4%.
        qm.getQuestion(1).RecordAsRight(true);
        qm.getQuestion(2).RecordAsMiss(true);
        qm.getQuestion(3).RecordAsMiss(false);
        SettingActivity setting = follow(start(MainActivity.class, null), R.id.btn_setting, SettingActivity.class);
        ListView list = setting.findViewById(R.id.selectListView);
        // The settings list has 13 rows. Row 11 is a statistics line and cannot be tapped.
        assertEquals(13, list.getAdapter().getCount());
        assertEquals(setting.getString(R.string.setting_index_1), text(row(list, 0), R.id.row_select_label));
        assertEquals("Limited Ver.", text(row(list, 2), R.id.row_setting_content_label));
        assertEquals("標準", text(row(list, 4), R.id.row_setting_content_label));
        assertEquals("正答率80%未満", text(row(list, 5), R.id.row_setting_content_label));
        assertEquals(setting.getString(R.string.setting_index_3_2_content), text(row(list, 9), R.id.row_setting_content_label));
        assertEquals("X形式：解答済み 8%（2／24問）", text(row(list, 11), R.id.row_select_label));
        assertEquals("スーパーX形式：解答済み 4%（1／24問）", text(row(list, 12), R.id.row_select_label));
        assertFalse(list.getAdapter().isEnabled(11));

        // Row 1 opens the notice address outside the app with ACTION_VIEW.
        list.performItemClick(row(list, 1), 1, 0);
        Intent notice = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, notice.getAction());
        assertEquals(setting.getString(R.string.notify_url), notice.getDataString());

        // Picking row 3 of the size picker stores the rate "1.2", which the row then shows as "大".
        pick(setting, list, 4, 3);
        assertEquals("1.2", sm.getSelectCharSizeRateSt());
        assertEquals("大", text(row(list, 4), R.id.row_setting_content_label));
        // Picking row 2 of the border picker stores 60, and the row label follows.
        pick(setting, list, 5, 2);
        assertEquals(60, sm.getBorderNigateRate());
        assertEquals("正答率60%未満", text(row(list, 5), R.id.row_setting_content_label));

        // Each switch starts on, and one click turns its setting off.
        row(list, 6).findViewById(R.id.setting_switch).performClick();
        assertFalse(sm.getSelectCountflag());
        row(list, 8).findViewById(R.id.setting_switch).performClick();
        assertFalse(sm.getEnableNetwork());
    }

    @Test
    public void pickerTicksTheCurrentValueAndReturnsThePickedOne() {
        // The picker takes its title, the shown labels, the stored values and the current value as
        // extras.
        Intent intent = new Intent(Screens.app(), SelectListActivity.class)
                .putExtra("title", "苦手問題の基準")
                .putExtra("select_array", new String[]{"50%", "80%", "90%"})
                .putExtra("value_array", new String[]{"50", "80", "90"})
                .putExtra("select_value", "80");
        SelectListActivity picker = start(SelectListActivity.class, intent);
        ListView list = picker.findViewById(R.id.selectListView);
        // The list has four rows: the title, which cannot be tapped, and three choices.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("苦手問題の基準", text(row(list, 0), R.id.row_select_label));
        assertFalse(list.getAdapter().isEnabled(0));
        // The tick marks the row whose value equals select_value. "80" is the second value, so the
        // tick is on row 2.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.checkImageView).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.checkImageView).getVisibility());
        // Tapping another row moves the single tick there.
        list.performItemClick(row(list, 3), 3, 0);
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.checkImageView).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.checkImageView).getVisibility());
        // Back finishes the picker and returns the ticked value, "90", in select_value.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals("90", shadowOf(picker).getResultIntent().getStringExtra("select_value"));
    }

    /**
     * The rate is stored before the question screen opens, so the choice cells size their text
     * from it.
     */
    private static float choiceMaxTextSize(String rate) {
        Screens.app().getSettingManager().setSelectCharSizeRateSt(rate);
        QuestionActivity quiz = TakingTestTest.startQuestions();
        return ((AppCompatTextView) TakingTestTest.cell(quiz, 0).findViewById(R.id.selection_cell_st)).getAutoSizeMaxTextSize();
    }

    @Test
    public void charSizeSettingScalesTheChoiceText() {
        float normal = choiceMaxTextSize("1.0");
        // At rate 1.0 the largest auto-size is 20sp in pixels. At 1.5 it is one and a half times
        // that, within half a pixel.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, Screens.app().getResources().getDisplayMetrics()), normal, 0.5);
        assertEquals(normal * 1.5f, choiceMaxTextSize("1.5"), 0.5);
    }

    /** Taps the link of the explanation on screen, where the text view has laid it out. */
    private static void tapLink(Activity screen) {
        TextView explain = screen.findViewById(R.id.page03_explain);
        Spanned text = (Spanned) explain.getText();
        // One character past the start of the first URLSpan, so the touch lands inside the link
        // and not on its edge.
        int offset = text.getSpanStart(text.getSpans(0, text.length(), URLSpan.class)[0]) + 1;
        Layout layout = explain.getLayout();
        int line = layout.getLineForOffset(offset);
        // Layout positions are measured from the text area, so the view's padding is added to get
        // view coordinates. The y value is the middle of the link's line.
        float x = layout.getPrimaryHorizontal(offset) + explain.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + explain.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the same point, which the text view handles
        // as a tap on the link.
        explain.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        explain.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void explanationLinksOpenThePictureOrGoOut() {
        // Questions 3 and 14 come first. Question 3's link is answered by opening a picture, and
        // question 14's by going outside the app.
        Intent list = new Intent(Screens.app(), QuestionActivity.class)
                .putIntegerArrayListExtra("QUES_LIST", new ArrayList<>(Arrays.asList(3, 14, 1, 2, 4, 5, 6, 7, 8, 9)));
        QuestionActivity quiz = start(QuestionActivity.class, list);
        TakingTestTest.answer(quiz, 3, true);
        click(quiz, R.id.page01_explain_btn);
        tapLink(quiz);
        Intent picture = started(quiz, KaisetuPicActivity.class);
        assertEquals("k0003.jpg", picture.getStringExtra("JPG_NAME"));
        KaisetuPicActivity pic = start(KaisetuPicActivity.class, picture);
        MatrixImageView miv = pic.findViewById(R.id.kaisetupic_miv);
        // The picture is 400 pixels wide. The screen opens it scaled to fit, so the scale is the
        // smaller of width/400 and height/300.
        assertEquals(400, miv.getDrawable().getIntrinsicWidth());
        float[] values = new float[9];
        miv.getImageMatrix().getValues(values);
        android.util.DisplayMetrics dm = pic.getResources().getDisplayMetrics();
        assertEquals(Math.min(dm.widthPixels / 400f, dm.heightPixels / 300f), values[Matrix.MSCALE_X], 0.001);

        // The next question shows, and its link starts ACTION_VIEW on a web address instead of the
        // picture screen.
        click(quiz, R.id.nextquesBtn);
        TakingTestTest.answer(quiz, 14, true);
        click(quiz, R.id.page01_explain_btn);
        tapLink(quiz);
        Intent out = shadowOf(quiz).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://quiz-server.example/glossary.html", out.getDataString());
    }

    @Test
    public void pinchChangesTheQuestionTextSize() {
        QuestionActivity quiz = TakingTestTest.startQuestions();
        PinchTextView ques = quiz.findViewById(R.id.page01_ques);
        float before = ques.getTextSize();
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        // The first finger goes down at x 100.
        ques.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int step = 0; step <= 10; step++) {
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // The detector starts once the fingers are about 27 mm apart.
            coords[0].x = 150 - 15 * step;
            coords[1].x = 170 + 15 * step;
            coords[0].y = coords[1].y = 100;
            // Step 0 puts the second finger down, with its index 1 shifted into the action bits.
            // The later steps are moves 20 ms apart.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            ques.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The spread must enlarge the text to more than one and a half times its size.
        assertTrue(ques.getTextSize() > before * 1.5f);
    }

    @Test
    public void sortWaysCycleAndDatesRoundTrip() {
        SettingManager sm = Screens.app().getSettingManager();
        // Direction is set to true first, so the assert after the cycle shows that changing the
        // sort way resets it to false.
        sm.setSearchSortAsc(true);
        int[] search = new int[4];
        for (int i = 0; i < 4; i++) {
            search[i] = sm.getSearchSortWay();
            sm.setNextSearchSortWay();
        }
        // The three search ways cycle 0, 1, 2 and back to 0.
        assertEquals("[0, 1, 2, 0]", Arrays.toString(search));
        assertFalse(sm.getSearchSortAsc());
        int[] bookmark = new int[5];
        for (int i = 0; i < 5; i++) {
            bookmark[i] = sm.getBookMarkSortWay();
            sm.setNextBookMarkSortWay();
        }
        // The four bookmark ways cycle 0 to 3 and back to 0.
        assertEquals("[0, 1, 2, 3, 0]", Arrays.toString(bookmark));

        // DateManager reads and writes the "yyyy-MM-ddTHH:mm:ss" form without loss. Any other form
        // gives null.
        Date date = DateManager.convertString2Date("2026-12-17T05:10:15");
        assertEquals("2026-12-17T05:10:15", DateManager.convertDate2String(date));
        assertNull(DateManager.convertString2Date("17/12/2026"));
    }
}
