/*
 * Shows the result of a finished quiz as a list with one row per question, built from parallel
 * lists passed in the starting Intent and indexed by quiz position. When networking is enabled in
 * settings, it hands the question list to NetWorkManager and only logs the outcome. Tapping a row
 * opens ResultQuestionActivity with that position's data. Back shows the application's
 * interstitial ad when one is held, and returns to MainActivity once it is dismissed or fails to
 * show, or at once when there is none.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;

public class ResultActivity extends Activity {
	private final static String LOG_TAG = "ResultActivity";

	private QuestionManager qm;
	private BookMarkManager bm;
	/**
	 * Quiz question numbers in answer order; user_select_rec, right_miss_list, selection and
	 * g_rate_list are read at the same position, so all must have matching lengths.
	 */
	private ArrayList<Integer> ques_list;
	private ArrayList<boolean[]> user_select_rec;
	private ArrayList<Boolean> right_miss_list;
	private ArrayList<ArrayList<Question.Select>> selection;
	/**
	 * Per-position rate shown in each row's general-rate text, where -1 means no rate is
	 * available.
	 */
	private ArrayList<Integer> g_rate_list;
	private boolean select_count_flag;

	private ResultListAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		qm = ((MyApplication) this.getApplication()).getQuestionManager();
		bm = ((MyApplication) this.getApplication()).getBookmarkManeger();
		SettingManager setting = new SettingManager(this);
		// Counting mode read once here; the network call, the row rates and the row labels all use
		// it.
		select_count_flag = setting.getSelectCountflag();
		Intent intent = getIntent();
		ques_list = intent.getIntegerArrayListExtra("QUES_LIST");

		if (setting.getEnableNetwork()) {
			NetWorkListener listener = new NetWorkListener() {
				@Override
				public void getFinished(String result, int flag, int ans) {
					MyLog.out(LOG_TAG, "getFinished = " + result);
				}
				@Override
				public void getError() {
					MyLog.out(LOG_TAG, "getError");
				}
			};
			NetWorkManager nm = new NetWorkManager(this);
			if (select_count_flag) {
				// The counting mode picks which NetWorkManager call receives the question list;
				// the listener only logs the result or error.
				nm.setsomequesinf_x(ques_list, listener);
			}else {
				nm.setsomequesinf_sx(ques_list, listener);
			}
		}
		// Serializable extras are cast without checks, so the sender must put exactly these list
		// types under these keys.
		user_select_rec = (ArrayList<boolean[]>) intent.getSerializableExtra("USER_SELECT_REC");
		right_miss_list = (ArrayList<Boolean>) intent.getSerializableExtra("RIGHT_MISS_LIST");
		selection = (ArrayList<ArrayList<Question.Select>>)intent.getSerializableExtra("SELECTION_REC");
		g_rate_list = intent.getIntegerArrayListExtra("G_RATE_LIST");

		ListView list = findViewById(R.id.result_listView);
		list.setFastScrollEnabled(true);

		
		adapter = new ResultListAdapter(this);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Passes the tapped position's question number, choices, list position, selection
				// record and the whole rate list to the detail screen.
				Intent intent = new Intent(getApplicationContext(), ResultQuestionActivity.class);
				intent.putExtra("QUES_NUM", ques_list.get(pos));
				intent.putExtra("SELECTED_LIST", user_select_rec.get(pos));
				intent.putExtra("QUES_LIST_NUM", pos);
				intent.putExtra("SELECTION", selection.get(pos));
				intent.putIntegerArrayListExtra("G_RATE_LIST", g_rate_list);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}

		});

		//バックボタン
		Button back_btn = findViewById(R.id.backBtn);
		back_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				onBackPressed();
			}			
		});

		//しおり一括登録ボタンの登録
		Button btnRightOnly = findViewById(R.id.btnRightOnly);
		btnRightOnly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLog.out(LOG_TAG, "Tap btnRightOnly");
				// Both bookmark buttons open the same dialog from CommonFunction; neither reads
				// right_miss_list here.
				CommonFunction.bookmarkAlertDialog(ResultActivity.this);
			}
		});
		//しおり一括登録ボタンの登録
		Button btnMissOnly = findViewById(R.id.btnMissOnly);
		btnMissOnly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLog.out(LOG_TAG, "Tap btnMissOnly");
				CommonFunction.bookmarkAlertDialog(ResultActivity.this);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Created on the UI thread so ad callbacks can post backToMain back onto it.
		final Handler handler = new Handler();
		InterstitialAd interstitialAd = ((MyApplication)getApplication()).getInterstitialAd();
		// When an ad is held, leaving waits for the ad callbacks; control returns to the list only
		// through backToMain after dismissal or failure to show.
		if (interstitialAd != null){
			interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError){
					super.onAdFailedToShowFullScreenContent(adError);
					MyLog.out(LOG_TAG, "call onAdFailedToShowFullScreenContent");
					handler.post(new Runnable() {
						@Override
						public void run() {
							backToMain();
						}
					});
				}
				@Override
				public void onAdDismissedFullScreenContent()
				{
					super.onAdDismissedFullScreenContent();
					MyLog.out(LOG_TAG, "call onAdDismissedFullScreenContent");
					handler.post(new Runnable() {
						@Override
						public void run() {
							backToMain();
						}
					});
				}
				//１回出したら消す
				@Override
				public void onAdShowedFullScreenContent()
				{
					// Showing and leaving are separate steps: nothing navigates here, the return
					// happens later in onAdDismissedFullScreenContent.
					super.onAdShowedFullScreenContent();
					MyLog.out(LOG_TAG, "call onAdShowedFullScreenContent");
					((MyApplication)getApplication()).clearInterstitial();
				}
			});
			interstitialAd.show(this);
		}else{
			// Without an ad the same posted path is used, so back always ends in backToMain.
			handler.post(new Runnable() {
				@Override
				public void run() {
					backToMain();
				}
			});
		}
	}

	/**
	 * Starts MainActivity and closes this screen; the slide-out animation is applied after finish
	 * so it covers this activity leaving.
	 */
	private void backToMain(){
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();		
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	
	/**
	 * Builds one row per quiz position from the activity's parallel lists; getItem and getItemId
	 * are not used and return null and 0.
	 */
	public class ResultListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context _context;
		public ResultListAdapter(Context context) {
			_context = context;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// 要素数を返す
		@Override
		public int getCount() {
			return ques_list.size();
		}
		@Override
		public Object getItem(int pos) {
			return null;
		}
		@Override
		public long getItemId(int pos) {
			return 0;
		}
		// 指定した位置の表示するデータを作成する
		@Override
		public View getView(int pos, View cv, ViewGroup parent) {
			View view;
			// Recycled rows are reused, so every text that varies per row is set again below.
			if (cv == null) {
				cv = inflater.inflate(R.layout.rowresult, null);
			}
			view = cv;

			AppCompatTextView ques_num_text = view.findViewById(R.id.result_ques_num);
			AppCompatTextView rate_text = view.findViewById(R.id.result_rate);
			AppCompatTextView ques_code_text = view.findViewById(R.id.result_ques_code);
			AppCompatTextView field_text = view.findViewById(R.id.result_field);
			AppCompatTextView ques_text = view.findViewById(R.id.result_ques);
			AppCompatTextView gen_rate_text = view.findViewById(R.id.result_gen_rate);
			ImageView right_or_miss_view = view.findViewById(R.id.result_icon);
			LinearLayout row_layout = view.findViewById(R.id.resultrow_root);

			// Every number in ques_list must be loaded in QuestionManager, since a null result is
			// used right away.
			Question rep_ques = qm.getQuestion(ques_list.get(pos));

			// Stays -1 for untried questions, which selects the new-question message instead of a
			// percentage; 3 right out of 4 tries gives 75.
			int rate = -1;
			if (rep_ques.getTryCount(select_count_flag) >0) {
				rate = (rep_ques.getRightCount(select_count_flag)*100) / rep_ques.getTryCount(select_count_flag);
			}
			ques_num_text.setText(_context.getString(R.string.result_ques_num_msg, (pos + 1)));
			if (rate < 0) {
				rate_text.setText(_context.getString(R.string.result_newques_msg));
			}else if(select_count_flag) {
				rate_text.setText(_context.getString(R.string.result_rightrate_msg, rate, _context.getString(R.string.result_x_msg)));
			}else {
				rate_text.setText(_context.getString(R.string.result_rightrate_msg, rate, _context.getString(R.string.result_super_x_msg)));
			}
			// The question number is zero-padded to six digits, so 123 shows as QC[000123].
			ques_code_text.setText(String.format("QC[%1$06d]", (rep_ques.getNum())));
			field_text.setText(rep_ques.getKind() + " " + rep_ques.getField());
			ques_text.setText(CommonFunction.HtmlTagRemover(rep_ques.getQuesSt()));
			
			String gen_kind = "";
			if (select_count_flag) {
				gen_kind = getString(R.string.result_style_x_name);
			}else {
				gen_kind = getString(R.string.result_style_sx_name);
			}

			// -1 shows the no-rate message, 0 or above shows the rate, and any value below -1 sets
			// no text.
			if (g_rate_list.get(pos) == -1) {
				gen_rate_text.setText(gen_kind + " " + getString(R.string.result_no_gen_rate_msg));
			}else if(g_rate_list.get(pos) >= 0) {
				gen_rate_text.setText(gen_kind + " " +  getString(R.string.result_gen_rate_msg, g_rate_list.get(pos)));
			}

			Bitmap img;
			// The right or miss flag for this position picks both the icon and the row background
			// colour.
			if (right_miss_list.get(pos)) {
				img = BitmapFactory.decodeResource(getResources(), R.drawable.right);
				row_layout.setBackgroundColor(getColor(R.color.resultrow_bg_right));
			}else {
				img = BitmapFactory.decodeResource(getResources(), R.drawable.miss);
				row_layout.setBackgroundColor(getColor(R.color.resultrow_bg_miss));
			}
			right_or_miss_view.setImageBitmap(img);
			return view;
		}
	}
}
