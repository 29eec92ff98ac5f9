/*
 * Builds the menu screen: three test buttons open ExplainModeActivity with the test's name,
 * explanation and mode flag, and four buttons open their screens directly. When the network
 * setting is on, it asks NetWorkManager for the current notice. The listener runs off the main
 * thread, so it parses and filters the reply there and posts only the dialog work to the Handler
 * made here. A notice shows only when its number is above the one SettingManager keeps, and that
 * number is stored as it shows, so each notice appears once.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Menu screen: opens each test through ExplainModeActivity, the field selection, bookmarks, search
 * and settings, and shows a new notice from the server once.
 */
public class MainActivity extends AppCompatActivity {
    private static final String LOG_TAG = "MainActivity";

    private SettingManager sm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The shared SettingManager; the notice callback reads and writes it later, so it is held
        // in a field.
        sm = ((MyApplication) getApplication()).getSettingManager();

        setTestButton(R.id.btn_everyday, R.string.btn_everyday, R.string.Explain_test_of_everyday, DefValue.TEST_MODE.TEST_EVERYDAY);
        setTestButton(R.id.btn_notgood, R.string.btn_notgood, R.string.Explain_test_of_notgood, DefValue.TEST_MODE.TEST_NOTGOOD);
        setTestButton(R.id.btn_rowrate, R.string.btn_rowrate, R.string.Explain_test_of_rowrate, DefValue.TEST_MODE.TEST_ROWRATE);
        setScreenButton(R.id.btn_fields, FieldSelectActivity.class);
        setScreenButton(R.id.btn_bookmark, BookMarkActivity.class);
        setScreenButton(R.id.btn_search, SearchActivity.class);
        setScreenButton(R.id.btn_setting, SettingActivity.class);

        if (sm.getEnableNetwork()) {
            // Created on the main thread, so the listener can post its dialog back onto it.
            final Handler handler = new Handler();
            ((MyApplication) getApplication()).getNetWorkManager().getNotify(new NetWorkListener() {
                @Override
                public void getFinished(String result, int flag, int ans) {
                    // "number,title,message"; a notice shows only while its number is new.
                    final String[] notice = result.split(",");
                    // The isNumber test comes first, so parseInt is not reached for a non-numeric
                    // first field; with 1 kept, "2,Title,Body" passes, while "1,Title,Body" or
                    // "2,Title" returns here.
                    if (notice.length != 3 || !CommonFunction.isNumber(notice[0])
                            || Integer.parseInt(notice[0]) <= sm.getNofityNum()) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The number is stored on the main thread just before the dialog
                            // opens, so a later start of this screen skips the same notice.
                            sm.setNotifyNum(Integer.parseInt(notice[0]));
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle(notice[1])
                                    .setMessage(notice[2])
                                    .setPositiveButton(getString(R.string.Dialog_ok), null)
                                    .show();
                        }
                    });
                }

                @Override
                public void getError() {
                    MyLog.out(LOG_TAG, "getNotify getError");
                }
            });
        }
    }

    /**
     * Each click builds a new intent; "test_name", "explain" and "flag" are the extras
     * ExplainModeActivity is sent, and MainActivityTest checks the flag and the name.
     */
    private void setTestButton(int button_id, final int name_id, final int explain_id, final int flag) {
        findViewById(button_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ExplainModeActivity.class);
                intent.putExtra("test_name", getString(name_id));
                intent.putExtra("explain", getString(explain_id));
                intent.putExtra("flag", flag);
                startActivity(intent);
                // Called straight after startActivity so the new screen slides in from the right.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    private void setScreenButton(int button_id, final Class<?> screen) {
        findViewById(button_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }
}
