/*
 * Loads one Question per line of the bundled text asset into a shared list, then answers lookups
 * by question number. It also builds randomized quiz lists from that list: each builder fills a
 * first-choice pool, pads it from a shuffled fallback pool up to the requested size, shuffles
 * again and keeps the first ques_c numbers. Keyword search results and bookmark lists are turned
 * back into Question objects and sorted by one of the inner comparators, chosen from
 * SettingManager values. LoadQuestionData must run before any other method, since all of them read
 * the list it fills.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class QuestionManager {
	private static final String LOG_TAG = "QuestionManager";

	/**
	 * Filled in file order by LoadQuestionData; every lookup, count and list builder reads this
	 * list, so it stays empty until that call succeeds.
	 */
	private ArrayList<Question> Questions = new ArrayList<Question>();
	private Context context;

	static final String QUES_FILE_NAME = "ques.txt";
	private String UUID = "";
	static final String QUES_VERSION_ST = "Limited Ver.";

	public QuestionManager(Context _context) {
		context = _context;
	}

	public void LoadQuestionData() {
		BufferedReader reader = null;
		String str;
		// Clearing first makes a second load replace the questions instead of appending
		// duplicates.
		Questions.clear();
		
		AssetManager as = context.getResources().getAssets();  //Resourcesオブジェクトの取得
		try {
			InputStream is = as.open(QUES_FILE_NAME);
			reader = new BufferedReader(new InputStreamReader(is));
			// Each line read, blank ones included, becomes its own Question; splitting the line
			// into fields is left to the Question constructor.
			while ((str = reader.readLine()) != null) {
				Questions.add(new Question(str, context));
			}
		} catch (IOException e) {
			// On a read error the stack trace is printed and any questions read before the failure
			// stay in the list.
			e.printStackTrace();
		} finally {
			// The reader is closed in finally so the asset stream is released whether or not
			// reading failed.
			if (null != reader) {
				try {
					reader.close();
					reader = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Linear scan that returns the first question whose number equals Num, or null when none
	 * matches; getGenrateQuesList uses that null to drop unknown numbers.
	 */
	public Question getQuestion(int Num) {
		Question rep_quest;
		for (int i=0; i<Questions.size(); i++) {
			rep_quest = Questions.get(i);
			if (rep_quest.getNum() == Num) {
				return rep_quest;
			}
		}
		//多分ここに来るのはおかしい
		return null;
	}
	public int getQuestionCount() {
		return Questions.size();
	}

	// トライ実績の設問数を返す
	public int getTryQuesCount(boolean select_count_flag) {
		// Counts questions tried at least once under the counting mode chosen by
		// select_count_flag.
		int count = 0;
		Question rep_ques;
		for (int i=0; i<Questions.size(); i++) {
			rep_ques = Questions.get(i);
			if (rep_ques.getTryCount(select_count_flag) >0) {
				count ++;
			}
		}
		return count;
	}

	/**
	 * Keeps the caller's numbers that resolve to a loaded question, tops them up with random other
	 * questions, then returns ques_c numbers in random order.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Integer> getGenrateQuesList(int ques_c, ArrayList<Integer> row_ques_list) {
		ArrayList<Integer> ques_list = null;
		ArrayList<Integer> tmp_list = null;
		
		ques_list = new ArrayList<Integer>();
		for (int i=0; i<row_ques_list.size(); i++) {
			// Only existing numbers survive; duplicates in row_ques_list are not removed here.
			if (getQuestion(row_ques_list.get(i)) != null) {
				ques_list.add(row_ques_list.get(i));
			}
		}
		
		tmp_list = new ArrayList<Integer>(ques_list);	//copy
		ArrayList<Question> Questions_tmp = new ArrayList<Question>(Questions);
		Collections.shuffle(Questions_tmp);
		
		// Takes questions off the front of the shuffled copy, skipping numbers already present, so
		// ques_c must not exceed the number of distinct loaded questions or get(0) is called on an
		// empty list.
		while (tmp_list.size() < ques_c) {
			Question quest = Questions_tmp.get(0);
			if (tmp_list.indexOf(quest.getNum()) == -1) {
				tmp_list.add(quest.getNum());
			}
			Questions_tmp.remove(0);
		}
		Collections.shuffle(tmp_list);
		ques_list = new ArrayList<Integer>();
		// When more valid numbers were given than requested the result is cut: with 5 valid
		// numbers and ques_c 3, three of the five are returned at random.
		for (int i=0; i<ques_c; i++) {
			ques_list.add(tmp_list.get(i));
		}
		return ques_list;
	}

	/**
	 * Prefers questions whose kind or field matches one of the target strings, then fills the rest
	 * from the other questions.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Integer> getfieldQuesList(int ques_c, ArrayList<String> field_list) {
		ArrayList<Integer> ques_list;
		ArrayList<Integer> tmp_list;
		ArrayList<Integer> tmp_list2;

		tmp_list = new ArrayList<Integer>();
		ques_list = new ArrayList<Integer>();
		tmp_list2 = new ArrayList<Integer>();

		//ターゲット分野を抽出
		for (int i=0; i<Questions.size(); i++) {
			Question quest = Questions.get(i);
			String kind = quest.getKind();
			String field = quest.getField();
			// Each question goes into one list once, however many targets it matches.
			boolean target_flag = false;
			for (int j=0; j<field_list.size(); j++){
				String target = field_list.get(j);
				// The test is substring containment of the question's kind or field inside the
				// target string, not equality.
				if ( target.indexOf(kind) >=0 ||  target.indexOf(field) >=0) {
					target_flag = true;
				}
			}
			if (target_flag) {
				tmp_list.add(quest.getNum());
			}else {
				tmp_list2.add(quest.getNum());
			}
		}

		// 取得
		Collections.shuffle(tmp_list);
		Collections.shuffle(tmp_list2);

		// Padding moves numbers from the shuffled non-target pool; if targets plus the rest number
		// fewer than ques_c, get(0) fails on the empty pool.
		while (tmp_list.size() < ques_c) {
			tmp_list.add(tmp_list2.get(0));
			tmp_list2.remove(0);
		}
		Collections.shuffle(tmp_list);
		for (int i=0; i<ques_c; i++) {
			ques_list.add(tmp_list.get(i));
		}
		return ques_list;
	}


	/**
	 * Prefers questions whose right-answer percentage is below the border rate from settings;
	 * untried questions count as not poor.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Integer> getPoorQuesList(int ques_c) {
		SettingManager setting = new SettingManager(this.context);
		boolean select_count_flag = setting.getSelectCountflag();
		int nigateRate = setting.getBorderNigateRate();

		ArrayList<Integer> ques_list = null;
		ArrayList<Integer> tmp_list = null;
		ArrayList<Integer> tmp_list2 = null;
		Question rep_ques;
		int i, j;
		
		tmp_list = new ArrayList<Integer>();
		ques_list = new ArrayList<Integer>();
		tmp_list2 = new ArrayList<Integer>();
		for (i=0; i<Questions.size(); i++) {
			rep_ques = Questions.get(i);
			
			if (rep_ques.getTryCount(select_count_flag) <= 0) {
				tmp_list2.add(rep_ques.getNum());
				continue;
			}
			
			// Integer percentage rounded down: 2 right out of 3 tries gives 200 / 3 = 66, which
			// counts as poor when the border is 70.
			int rate = rep_ques.getRightCount(select_count_flag) * 100 / rep_ques.getTryCount(select_count_flag);
			if (rate < nigateRate) {
				tmp_list.add(rep_ques.getNum());
			}else {
				tmp_list2.add(rep_ques.getNum());
			}	
		}
		
		Collections.shuffle(tmp_list);
		Collections.shuffle(tmp_list2);

		// Pads from the shuffled pool of untried and above-border questions until ques_c numbers
		// are held.
		while (tmp_list.size() < ques_c) {
			tmp_list.add(tmp_list2.get(0));
			tmp_list2.remove(0);
		}

		Collections.shuffle(tmp_list);
		ques_list = new ArrayList<Integer>();
		for (j=0; j<ques_c; j++) {
			ques_list.add(tmp_list.get(j));
		}	
		return ques_list;
	}
	
	/**
	 * Prefers questions never tried under the current counting mode and pads with tried ones.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Integer> getNewQuesList(int ques_c) {
		SettingManager setting = new SettingManager(context);
		boolean select_count_flag = setting.getSelectCountflag();

		ArrayList<Integer> ques_list;
		ArrayList<Integer> tmp_list;
		ArrayList<Integer> tmp_list2;
		ques_list = new ArrayList<Integer>();
		tmp_list = new ArrayList<Integer>();
		tmp_list2 = new ArrayList<Integer>();

		for (int j=0; j<Questions.size(); j++) {
			Question rep_ques = Questions.get(j);
			if (rep_ques.getTryCount(select_count_flag) <= 0) {
				tmp_list.add(rep_ques.getNum());
			} else {
				tmp_list2.add(rep_ques.getNum());
			}
		}
		
		// Only the tried pool is shuffled before padding because every untried number is kept; the
		// later shuffle then randomizes the whole list before the first ques_c are taken.
		Collections.shuffle(tmp_list2);
		while (tmp_list.size() < ques_c) {
			tmp_list.add(tmp_list2.get(0));
			tmp_list2.remove(0);
		}
		Collections.shuffle(tmp_list);
		
		for (int i=0; i<ques_c; i++) {
			ques_list.add(tmp_list.get(i));
		}
		
		return ques_list;
	}

	
	// キーワード検索をする
	public ArrayList<Integer> getKeywordSearchList(String[] keyword) {
		// A question matches when any keyword occurs as a substring of any of its five text
		// fields, so keywords are combined with OR.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean select_count_flag = prefs.getBoolean("Select_count_flag", false);
		ArrayList<Integer> ques_list = new ArrayList<Integer>();
		ArrayList<Question> tmp_list = new ArrayList<Question>();
		
		for (int i=0; i<Questions.size(); i++) {
			Question rep_ques = Questions.get(i);
			boolean h_check = false;
			for (String val : keyword) {
				if (rep_ques.getExplain().indexOf(val) >= 0) {
					h_check = true;
				}
				if (rep_ques.getQuesSt().indexOf(val) >= 0) {
					h_check = true;
				}
				// The choices are matched through the list's toString text rather than item by
				// item.
				if (rep_ques.getSelectList().toString().indexOf(val) >= 0) {
					h_check = true;
				}
				if (rep_ques.getField().indexOf(val) >= 0) {
					h_check = true;
				}
				if (rep_ques.getKey().indexOf(val) >= 0) {
					h_check = true;
				}
			}
			if (h_check == true) {
				tmp_list.add(rep_ques);
			}
		}
		SettingManager setting = new SettingManager(context);
		int sort = setting.getSearchSortWay();
		boolean sort_asc = setting.getSearchSortAsc();
		// Any sort-way value other than question number or field falls through to right-rate
		// order.
		if (sort == DefValue.SERACH_SORT_WAY.QUES_NUM) {
			Collections.sort(tmp_list, new quesnumComparator(sort_asc));
		}else if (sort == DefValue.SERACH_SORT_WAY.FILED) {
			Collections.sort(tmp_list, new fieldComparator(sort_asc));
		}else {
			Collections.sort(tmp_list, new rightrateComparator(setting.getSelectCountflag(), sort_asc));
		}

		for (int i=0; i<tmp_list.size(); i++) {
			ques_list.add(tmp_list.get(i).getNum());
		}
		return ques_list;
	}
	
	// キーワード検索結果の並べ替えをする
	public ArrayList<Integer> reSortSearchList(ArrayList<Integer> ques_list) {
		// Rebuilds Question objects for the given numbers in input order, dropping numbers that
		// match no loaded question, then sorts them by the search sort setting.
		ArrayList<Integer> new_quesnum_list = new ArrayList<Integer>();
		ArrayList<Question> tmp_list = new ArrayList<Question>();	//一時ソート用
		for (int i=0; i<ques_list.size(); i++) {
			for (int j=0; j<Questions.size(); j++) {
				// The Integer from the list is unboxed for the comparison with getNum.
				if (ques_list.get(i) == Questions.get(j).getNum()) {
					Question rep_ques = Questions.get(j);
					tmp_list.add(rep_ques);
				}
			}
		}
		SettingManager setting = new SettingManager(context);
		int sort = setting.getSearchSortWay();
		boolean sort_asc = setting.getSearchSortAsc();
		if (sort == DefValue.SERACH_SORT_WAY.QUES_NUM) {
			Collections.sort(tmp_list, new quesnumComparator(sort_asc));
		}else if (sort == DefValue.SERACH_SORT_WAY.FILED) {
			Collections.sort(tmp_list, new fieldComparator(sort_asc));
		}else {
			Collections.sort(tmp_list, new rightrateComparator(setting.getSelectCountflag(), sort_asc));
		}

		for (int i=0; i<tmp_list.size(); i++) {
			new_quesnum_list.add(tmp_list.get(i).getNum());
		}
		return new_quesnum_list;
	}

	// しおりの並べ替えをする
	public ArrayList<Integer> SortBookMarkList(ArrayList<Integer> ques_list, Application ac) {
		// Sorts bookmarked question numbers by the bookmark sort way and direction from settings.
		ArrayList<Integer> new_quesnum_list = new ArrayList<Integer>();
		ArrayList<Question> tmp_list = new ArrayList<Question>();	//一時ソート用
		for (int i=0; i<ques_list.size(); i++) {
			for (int j=0; j<Questions.size(); j++) {
				if (ques_list.get(i) == Questions.get(j).getNum()) {
					Question rep_ques = Questions.get(j);
					tmp_list.add(rep_ques);
				}
			}
		}
		SettingManager setting = new SettingManager(context);
		int sort = setting.getBookMarkSortWay();
		boolean sort_asc = setting.getBookMarkSortAsc();
		// Each sort way is tested separately; when the setting matches none of them the list keeps
		// its input order.
		if (sort == DefValue.BOOKMARK_SORT_WAY.REGIST_DATE) {
			MyLog.out(LOG_TAG, "Sort RegistDate : asc = " + sort_asc);
			Collections.sort(tmp_list, new registBookMarkDateComparator(ac, sort_asc));
		}
		if (sort == DefValue.BOOKMARK_SORT_WAY.FILED) {
			MyLog.out(LOG_TAG, "Sort Field : asc = " + sort_asc);
			Collections.sort(tmp_list, new fieldComparator(sort_asc));
		}
		if (sort == DefValue.BOOKMARK_SORT_WAY.RIGHT_RATE) {
			MyLog.out(LOG_TAG, "Sort RightRate : asc = " + sort_asc);
			Collections.sort(tmp_list, new rightrateComparator(setting.getSelectCountflag(), sort_asc));
		}
		if (sort == DefValue.BOOKMARK_SORT_WAY.QUES_NUM) {
			MyLog.out(LOG_TAG, "Sort QuesNum : asc = " + sort_asc);
			Collections.sort(tmp_list, new quesnumComparator(sort_asc));
		}

		for (int i=0; i<tmp_list.size(); i++) {
			new_quesnum_list.add(tmp_list.get(i).getNum());
		}
		return new_quesnum_list;
	}

	// 科目で分野ソートするクラス
	public class fieldComparator implements Comparator<Question> {
		/**
		 * Lookup table whose positions give each field's and kind's rank; a value not in the array
		 * gets index -1.
		 */
		private ArrayList<String> field_array;
		private boolean asc;
		public fieldComparator(boolean asc_desc) {
			asc = asc_desc;
			field_array = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.Field_array)));
		}
		
		@Override
		public int compare(Question q, Question r) {
			int qn, qf, rn, rf;
			int ret;
			qn = field_array.indexOf(q.getField());
			qf = field_array.indexOf(q.getKind());
			rn = field_array.indexOf(r.getField());
			rf = field_array.indexOf(r.getKind());
			// With asc set the field with the higher index in Field_array comes first; ties fall
			// back to kind index ascending, then question number ascending.
			if (asc) {
				ret = rn - qn;
			}else {
				ret = qn - rn;
			}
			if (ret == 0) {
				ret = qf - rf;
			}
			if (ret == 0) {
				ret = q.getNum() - r.getNum();
			}
			return ret;
		}
	}
	// 正解率でソートするクラス
	public class rightrateComparator implements Comparator<Question>{
		/**
		 * Orders questions by integer right-answer percentage under the given counting mode.
		 */
		private boolean select_count_flag;
		private boolean asc;
		public rightrateComparator(boolean _select_count_flag, boolean asc_desc) {
			select_count_flag = _select_count_flag;
			asc = asc_desc;
		}
		public int compare(Question q, Question r) {
			int qr, rr, ret;
			// Untried questions get -1, so with asc set they sort before every tried question,
			// including those at 0%.
			qr = -1;
			rr = -1;
			if (q.getTryCount(select_count_flag) > 0){
				qr = (q.getRightCount(select_count_flag)*100) / q.getTryCount(select_count_flag);
			}
			if (r.getTryCount(select_count_flag) > 0){
				rr = (r.getRightCount(select_count_flag)*100) / r.getTryCount(select_count_flag);
			}

			// Equal rates are ordered by question number ascending in both directions.
			if (asc) {
				ret = qr - rr;
			}else {
				ret = rr - qr;
			}
			if (ret == 0) {
				ret = q.getNum() - r.getNum();
			}
			return ret;
		}
	}


	// しおり登録日付でソートするクラス
	public class registBookMarkDateComparator implements Comparator<Question>{
		/**
		 * Compares questions by the date each was bookmarked, read from the application's bookmark
		 * manager.
		 */
		private BookMarkManager bm;
		private Boolean asc;
		public registBookMarkDateComparator(Application ac, boolean asc_desc) {
			bm = ((MyApplication) ac).getBookmarkManeger();
			asc = asc_desc;
		}
		public int compare(Question q, Question r) {
			int ret;
			Date qd, rd;
			qd = bm.getBookMarkDate(q.getNum());
			rd = bm.getBookMarkDate(r.getNum());
			// With asc set earlier dates come first; equal dates fall back to question number
			// ascending.
			if (asc) {
				ret = qd.compareTo(rd);
			}else{
				ret = rd.compareTo(qd);
			}
			if (ret == 0){
				ret = q.getNum() - r.getNum();
			}
			return ret;
		}
	}
	
	// 問題番号でソートするクラス
	public class quesnumComparator implements Comparator<Question> {
		/**
		 * Orders questions by number only.
		 */
		private boolean asc;
		public quesnumComparator(boolean asc_desc) {
			asc = asc_desc;
		}
		public int compare(Question q, Question r) {
			int ret;
			// With asc set the higher number comes first, as r minus q is returned.
			if (asc) {
				ret = r.getNum() - q.getNum();
			}else {
				ret = q.getNum() - r.getNum();
			}
			return ret;
		}
	}
	
	/**
	 * Returns the fixed QUES_VERSION_ST label.
	 */
	public String getQuesVersionSt() {
		return QUES_VERSION_ST;
	}
}
