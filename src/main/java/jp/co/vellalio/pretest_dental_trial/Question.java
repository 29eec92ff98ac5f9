/*
 * Holds one quiz question parsed from a 14-field comma-separated line, with its shuffled answer
 * choices and the user's attempt and correct counts for it. The counts come in two pairs chosen by
 * a select_flag, are loaded from SharedPreferences at construction and are written back on every
 * RecordAsRight or RecordAsMiss call.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class Question {

	/**
	 * Used for every SharedPreferences access, so it must be non-null when a well-formed line is
	 * parsed.
	 */
	private Context app;
	/**
	 * One answer choice; ans marks it as a correct one.
	 */
	public static class Select implements Serializable {
		public String select_st;
		public Boolean ans;
		public Select(Boolean _ans,String _select_st){
			select_st=_select_st;
			ans=_ans;
		}
		// The keyword search matches choices through the list's toString, which joins these.
		@Override
		public String toString(){
			return select_st;
		}
	}
	
	private int num;
	private String field;
	private String kind;
	private String key;
	private String pic_name;
	private int select_count;
	private int correct_count;
	private String ques_st;
	private ArrayList<Select> selects=new ArrayList<Select>();
	private String explain;

	//	成績記録
	private int try_count;
	private int right_count;
	private int try_count_sel;
	private int right_count_sel;

	/**
	 * Keys are the question number plus a suffix, so question 12 uses "12_try", "12_right",
	 * "12_try_sel" and "12_right_sel" in this preferences file.
	 */
	static final String PREF_RECORD_NAME = "record_pref";
	static final String PREF_TRY_COUNT = "_try";
	static final String PREF_RIGHT_COUNT = "_right";
	static final String PREF_TRY_COUNT_SELECTION = "_try_sel";
	static final String PREF_RIGHT_COUNT_SELECTION = "_right_sel";

	public Question(String l,Context _app){
		//分析

		app = _app;

		// The -1 limit keeps trailing empty fields, so a line ending in an empty explanation still
		// counts 14 fields.
		String[] sl=l.split(",",-1);

		
		// Any other field count leaves every field at its default (num 0, null strings, no
		// choices) and loads no records.
		if (sl.length==14) {
    		// A non-numeric number, choice count or correct count makes Integer.valueOf throw
    		// NumberFormatException out of the constructor.
    		num =Integer.valueOf(sl[0]);    //  設問番号
    		field=sl[1];    //  分野
    		kind=sl[2]; //  種類
    		key=sl[3];  //  キーワード
    		pic_name=sl[4]; //  画像名
    		select_count=Integer.valueOf(sl[5]);    //  選択肢数
    		correct_count=Integer.valueOf(sl[6]);   //  正解数
    		ques_st=sl[7];  //  問題文

    		// The first correct_count choices are the right ones: with 5 choices and 2 correct,
    		// sl[8] and sl[9] become true and sl[10] to sl[12] false. At most five choices are
    		// read, whatever select_count says.
    		if (select_count >= 1) {
    			if (correct_count >= 1) {
    				selects.add(new Select(true,sl[8]));
    			} else {
    				selects.add(new Select(false,sl[8]));
    			}
    		}
    		if (select_count >= 2) {
    			if (correct_count >= 2) {
    				selects.add(new Select(true,sl[9]));
    			} else {
    				selects.add(new Select(false,sl[9]));
    			}
    		}
    		if (select_count >= 3) {
    			if (correct_count >= 3) {
    				selects.add(new Select(true,sl[10]));
    			} else {
    				selects.add(new Select(false,sl[10]));
    			}
    		}
    		if (select_count >= 4) {
    			if (correct_count >= 4) {
    				selects.add(new Select(true,sl[11]));
    			} else {
    				selects.add(new Select(false,sl[11]));
    			}
    		}
    		if (select_count >= 5) {
    			if (correct_count >= 5) {
    				selects.add(new Select(true,sl[12]));
    			} else {
    				selects.add(new Select(false,sl[12]));
    			}
    		}

    		// Shuffled after the flags are attached, so the correct answers no longer sit first.
    		Collections.shuffle(selects);

    		explain=sl[13]; //  解説

    		// Needs num already parsed, since it forms the preference keys.
    		LoadRecordData();
    	}



	}
	
	public int getNum(){
		return num;
	}
	public String getField(){
		return field;
	}
	public String getKind(){
		return kind;
	}
	public String getKey(){
		return key;
	}
	public String getPicName() {
		return pic_name;
	}
	public int getSelectCount(){
		return select_count;
	}
	public int getCorrectCount(){
		return correct_count;
	}
	public String getQuesSt(){
		return ques_st;
	}
	public String getExplain(){
		return explain;
	}

	public int getTryCount(boolean select_flag){
		if (select_flag)
			return try_count_sel;
		else
			return try_count;
	}

	public int getRightCount(boolean select_flag){
		if (select_flag)
			return right_count_sel;
		else
			return right_count;
	}

	/**
	 * Returns the held list itself, so ShuffleSelections reorders what earlier callers already
	 * hold.
	 */
	public ArrayList<Select> getSelectList(){
		return selects;
	}



	public void LoadRecordData() {

		SharedPreferences pref = app.getSharedPreferences(PREF_RECORD_NAME,Activity.MODE_PRIVATE);

		try_count = pref.getInt(String.valueOf(num) + PREF_TRY_COUNT, 0);
		right_count = pref.getInt(String.valueOf(num) + PREF_RIGHT_COUNT, 0);
		try_count_sel = pref.getInt(String.valueOf(num) + PREF_TRY_COUNT_SELECTION, 0);
		right_count_sel = pref.getInt(String.valueOf(num) + PREF_RIGHT_COUNT_SELECTION, 0);

	}

	/**
	 * A right answer raises both the try and the right count of the chosen pair; commit writes
	 * synchronously before returning.
	 */
	public void RecordAsRight(boolean select_flag) {

		SharedPreferences pref = app.getSharedPreferences(PREF_RECORD_NAME,Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		if (select_flag) {
			try_count_sel++;
			right_count_sel++;
			editor.putInt(String.valueOf(num) + PREF_TRY_COUNT_SELECTION, try_count_sel);
			editor.putInt(String.valueOf(num) + PREF_RIGHT_COUNT_SELECTION, right_count_sel);
		} else {
			try_count++;
			right_count++;
			editor.putInt(String.valueOf(num) + PREF_TRY_COUNT, try_count);
			editor.putInt(String.valueOf(num) + PREF_RIGHT_COUNT, right_count);
		}
		editor.commit();

	}

	/**
	 * A miss raises only the try count, so right over try gives the correct rate that
	 * NetWorkManager uploads.
	 */
	public void RecordAsMiss(boolean select_flag) {

		SharedPreferences pref = app.getSharedPreferences(PREF_RECORD_NAME,Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		if (select_flag) {
			try_count_sel++;
			editor.putInt(String.valueOf(num) + PREF_TRY_COUNT_SELECTION, try_count_sel);
		} else {
			try_count++;
			editor.putInt(String.valueOf(num) + PREF_TRY_COUNT, try_count);
		}
		editor.commit();


	}

	public void ShuffleSelections() {
		Collections.shuffle(selects);
	}
}
