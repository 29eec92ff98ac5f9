/*
 * Checks that every menu button on MainActivity starts the intended screen, and that the three
 * test buttons send ExplainModeActivity the matching mode flag and test name. Each target screen
 * is also built from the intent it received, so a screen that fails on those extras fails the
 * test.
 */
package jp.co.vellalio.pretest_dental_trial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Clicks a menu button and starts the screen it asked for, as the system would. */
    private Intent clickAndStart(MainActivity main, int button_id, Class<? extends Activity> screen) {
        ((Button) main.findViewById(button_id)).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own intent only.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(screen, intent).setup();
        return intent;
    }

    @Test
    public void eachMenuButtonReachesItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row holds the button, the flag its intent must carry and the string resource of the
        // name it must send.
        int[][] tests = {
                {R.id.btn_everyday, DefValue.TEST_MODE.TEST_EVERYDAY, R.string.btn_everyday},
                {R.id.btn_notgood, DefValue.TEST_MODE.TEST_NOTGOOD, R.string.btn_notgood},
                {R.id.btn_rowrate, DefValue.TEST_MODE.TEST_ROWRATE, R.string.btn_rowrate}};
        for (int[] test : tests) {
            Intent intent = clickAndStart(main, test[0], ExplainModeActivity.class);
            assertEquals(test[1], intent.getIntExtra("flag", -1));
            assertEquals(main.getString(test[2]), intent.getStringExtra("test_name"));
        }
        clickAndStart(main, R.id.btn_fields, FieldSelectActivity.class);
        clickAndStart(main, R.id.btn_bookmark, BookMarkActivity.class);
        clickAndStart(main, R.id.btn_search, SearchActivity.class);
        clickAndStart(main, R.id.btn_setting, SettingActivity.class);
    }
}
