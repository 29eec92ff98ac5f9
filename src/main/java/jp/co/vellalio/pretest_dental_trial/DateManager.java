/*
 * Converts between Date and text in one fixed pattern to the second, with a literal T between date
 * and time. It makes a new formatter on each call and returns null for text it cannot parse.
 */
package jp.co.vellalio.pretest_dental_trial;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateManager {
    public final static String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    public static String convertDate2String(Date date) {
        final SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.JAPANESE);
        return format.format(date);
    }

    public static Date convertString2Date(String date_str) {
        Date date;
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.JAPANESE);
            date = format.parse(date_str);
        } catch (ParseException pe) {
            date = null;
        }
        return date;
    }
}
