/*
 * Keeps bookmarks in a private SharedPreferences file, with one entry per question. The key is the
 * question number followed by "_date", and the value is the bookmark time as text. setBookMark
 * adds or overwrites an entry, delBookMark removes one, and clearBookMark removes all of them,
 * each committing synchronously. getBookMarkList rebuilds the numbers from the keys and hands them
 * to QuestionManager for sorting.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class BookMarkManager {
    private static final String LOG_TAG = "BookMarkManager";

    final static String PREF_RECORD_NAME = "bookmark_pref";
    final static String PREF_SET_DATE = "_date";

    Application context;
    private QuestionManager qm;

    /**
     * コンストラクタ
     * @param _context MyApplication
     */
    public BookMarkManager(Application _context){
        context = _context;
        // The given Application must be MyApplication, and its QuestionManager is fetched once
        // here.
        qm = ((MyApplication) context).getQuestionManager();
    }

    /**
     * ブックマーク問題番号リスト
     * @return ソート済みブックマーク問題番号ArrayList
     */
    public ArrayList<Integer> getBookMarkList(){
        ArrayList<Integer> bookmark_list = new ArrayList<>();

        SharedPreferences pref = context.getSharedPreferences(PREF_RECORD_NAME, Context.MODE_PRIVATE);
        Map<String, ?> all_map = pref.getAll();
        for (Map.Entry<String, ?> entry : all_map.entrySet()){
            String inStr = entry.getKey();
            int index = inStr.indexOf(PREF_SET_DATE);
            // Any key that contains "_date" counts as a bookmark.
            if(index >= 0){
                // Strips every non-digit from the key, so "123_date" becomes 123.
                bookmark_list.add(Integer.parseInt(inStr.replaceAll("[^0-9]","")));
            }
        }
        bookmark_list = qm.SortBookMarkList(bookmark_list, context);
        MyLog.out(LOG_TAG, bookmark_list.toString());
        return bookmark_list;
    }

    /**
     * ブックマーク登録
     * @param ques_num 問題番号
     */
    public void setBookMark(int ques_num){
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_RECORD_NAME, Context.MODE_PRIVATE).edit();

        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        System.out.println(DateManager.convertDate2String(cal.getTime()));
        // Bookmarking a question again overwrites its stored date with the current time.
        editor.putString(ques_num + PREF_SET_DATE, DateManager.convertDate2String(cal.getTime()));
        editor.commit();
    }

    /**
     * ブックマーク日付取得
     * @param ques_num 問題番号
     * @return date ブックマーク日付
     */
    public Date getBookMarkDate(int ques_num){
        SharedPreferences pref = context.getSharedPreferences(PREF_RECORD_NAME, Context.MODE_PRIVATE);
        String date_str = pref.getString(ques_num + PREF_SET_DATE, "");
        // A missing key falls back to the empty default, so a question that is not bookmarked
        // returns null.
        if(date_str.equals("")){
            return null;
        }else{
            return DateManager.convertString2Date(date_str);
        }
    }

    /**
     * ブックマーク削除
     * @param ques_num 問題番号
     */
    public void delBookMark(int ques_num){
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_RECORD_NAME, Context.MODE_PRIVATE).edit();

        editor.remove(ques_num + PREF_SET_DATE);

        editor.commit();

    }

    /**
     * SharedPreferences 初期化
     */
    public void clearBookMark(){
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_RECORD_NAME, Context.MODE_PRIVATE).edit();
        // Removes every key in this file, which empties the list that getBookMarkList returns.
        editor.clear();
        editor.commit();
    }

}
