/*
 * Static helpers shared by the screens, with no state kept between calls. They split search keys,
 * test numbers, strip HTML tags, take file names apart, convert between dp, sp and px, and show a
 * dialog that links to the store page. The text-size fitting works in two steps: getQuesSize steps
 * through candidate sizes, and for each one it asks judgeTextSize, which uses HtmlTagRemover,
 * whether the question still fits.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonFunction {
    public final static int DISP_MAX_QUES_LEN = 48;
    public final static int QUESTION_VIEW_WEIGHT = 42;
    /**
     * Characters per line at the largest and smallest sizes that getQuesSize tries. A width of 440
     * px gives sizes from 440/20 = 22 up to 440/11 = 40.
     */
    public final static float MIN_CHAR_COUNT_A_LINE = 11;
    public final static float MAX_CHAR_COUNT_A_LINE = 20;
    public final static float BITWEEN_LINES_PIXCEL = 10.0f;
    public final static int GENERAL_RATE_INIT_VALUE = -10;

    public static String[] KeyStringToArray(String str) {
        // Full-width spaces become ASCII spaces first, so both kinds separate keys. Runs of spaces
        // still give empty entries: "a  b" gives a, "", b.
        str = str.replace("　", " ");
        return str.split(" ");
    }

    public static boolean isNumber(String str) {
        // The pattern is anchored at both ends, so find() must match the whole string. "-12"
        // passes; "+3", "1.5" and "" fail.
        Pattern regPlusInt = Pattern.compile("\\A[-]?[0-9]+\\z");
        Matcher matcherPlusInt = regPlusInt.matcher(str);
        return matcherPlusInt.find();
    }

    public static String HtmlTagRemover(String srcString) {
        // The lazy .+? ends each match at the first '>', so "<b>x</b>" becomes "x". An empty "<>"
        // is left as is.
        return srcString.replaceAll("<.+?>", "");
    }

    public static int BrCount(String br_str){
        Pattern pattern = Pattern.compile("<br>");
        Matcher matcher = pattern.matcher(br_str);

        int cnt = 0;
        // Each search restarts at the end of the previous match, so it counts separate,
        // case-sensitive "<br>" tags: "a<br>b<br>c" gives 2.
        for (int pos = 0; matcher.find(pos); pos = matcher.end()) {
            cnt++;
        }

        return cnt;
    }

    public static float getQuesSize(String str,int ans_height,int ques_width) {
        int br_c = BrCount(str);
        float min_size = ques_width / MAX_CHAR_COUNT_A_LINE;
        float max_size = ques_width / MIN_CHAR_COUNT_A_LINE;

        // Grow the text size until the question no longer fits the height
        float t_size;
        // Steps up by 0.25 from min_size. The result is the first size that fails judgeTextSize,
        // or the first step at or past max_size when every step fits. With width 440 the result
        // lies between 22 and 40.
        for (t_size = min_size; t_size < max_size; t_size+=0.25) {
            if (! judgeTextSize(str,t_size,ans_height,ques_width,br_c)) {
                break;
            }
        }
        return t_size;
    }

    private static boolean judgeTextSize(String str,float t_size,int ans_height,int ques_width,int br_c) {
        // getQuesSize keeps t_size below width/11, so this is at least 11 characters a line there.
        int ques_len_a_line = (int) Math.floor(ques_width / t_size);

        int lines = 0;
        String[] lines_array = str.split("(?i)<br>");
        for (String a_line : lines_array) {
            // Each segment between <br> tags (any case) is measured without its tags and rounded
            // up to whole lines. At 20 characters a line, 45 characters take 3 lines and an empty
            // segment takes none.
            lines += (int) Math.ceil((float)HtmlTagRemover(a_line).length() / ques_len_a_line);
        }

        // The text fits when lines times size stays under the height: 3 lines at 22 px need 66,
        // which is under 100.
        return ((lines * t_size) < ans_height);
    }

    public static int getNotSelectToastHeight(int disp_height) {
        // Six percent of the height in integer math: 1920 gives 11520 / 100 = 115.
        return ((6 * disp_height) / 100);
    }

    public static String getSuffix(String filename) {
        if (filename == null) {
            return null;
        }
        // Uses the last dot, so "a.tar.gz" gives "gz" and "Photo.JPG" gives "jpg". A name with no
        // dot gives an empty string.
        int point = filename.lastIndexOf(".");
        if (point != -1) {
            return filename.substring(point + 1).toLowerCase();
        }
        return "";
    }

    public static String getFileName(String path) {
        // split drops trailing empty pieces, so "dir/" gives "dir". "/" gives no pieces at all and
        // returns the empty string.
        String[] names = path.split("/");
        if (names.length < 1) {
            return "";
        }
        return names[names.length-1];
    }

    public static void bookmarkAlertDialog(final Context context) {
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(context);

        dialog_builder.setTitle(context.getString(R.string.bookmark_alert_title));
        dialog_builder.setMessage(context.getString(R.string.bookmark_alert_msg));
        // The positive button opens the store page through openPretestPlayStore. The negative
        // button has no listener and only closes the dialog.
        dialog_builder.setPositiveButton(
                context.getString(R.string.bookmark_alert_buymsg),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPretestPlayStore(context);
                    }
                }
        );
        dialog_builder.setNegativeButton(
                context.getString(R.string.Dialog_ok),
                null
        );

        dialog_builder.create().show();
    }

    public static void openPretestPlayStore(Context context) {
        // The market: scheme needs a store app. If no activity handles it, the same page opens as
        // a web URL instead, and a failure there is not caught.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "jp.co.vellalio.pretest_dental")));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + "jp.co.vellalio.pretest_dental")));
        }
    }

    public static int dpToPx(float dp,Context context) {
        // The int cast truncates: at density 2.625, 10 dp gives 26.25 and returns 26.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
    public static int spToPx(float sp,Context context) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
    public static int dpToSp(float dp,Context context) {
        // Goes through pixels, so the value is truncated twice, once in dpToPx and once here.
        return (int) (dpToPx(dp,context) / context.getResources().getDisplayMetrics().scaledDensity);
    }
    public static int PxToDp(float px,Context context) {
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }
    public static int PxToSp(float px,Context context) {
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity);
    }
}
