/*
 * Sends the app's log lines to Android's debug log.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.util.Log;

public class MyLog {
    public static void out(String tag, String msg) {
        Log.d(tag, msg);
    }
}
