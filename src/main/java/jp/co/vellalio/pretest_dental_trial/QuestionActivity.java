/*
 * Runs one quiz session over the question numbers passed in the starting intent. Each question, an
 * optional zoomable picture and an explanation sit on three ViewFlipper pages. The first question
 * loads only after a layout listener has measured the picture view, because setNewQuestion fits
 * each picture to that size. Answering calls setExplain, which grades the five selections and
 * records the outcome; the next button then loads the following number or, after the last, sends
 * the collected records to ResultActivity. Global correct rates may arrive over the network at any
 * time, and leaving early goes through a confirmation dialog and possibly an interstitial ad
 * before MainActivity opens.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class QuestionActivity extends AppCompatActivity{
	private static final String LOG_TAG = "QuestionActivity";
	/**
	 * Measured pixel size of the picture view on page 2, set once by the layout listener in
	 * onCreate; zero until then.
	 */
	private int image_height = 0;
	private int image_width  = 0;
	/**
	 * Pixel size of the current picture bitmap, passed with the view size to
	 * MatrixImageView.resetView on load and on the reset button.
	 */
	private int pic_width    = 0;
	private int pic_height   = 0;
	private Toast toast;
	/**
	 * Chooses the network request variant, the rate strings and the count hint in the question
	 * text, and is passed to the Question record methods.
	 */
	private Boolean select_count_flag;
	private QuestionManager qm;
	/**
	 * One cloned five-flag selection per answered question, in answer order, so entry k belongs to
	 * ques_list entry k.
	 */
	private ArrayList<boolean[]> user_select_rec;
	/**
	 * One copy of the shuffled choice list per loaded question, appended in setNewQuestion.
	 */
	private ArrayList<ArrayList<Question.Select>> selection_rec;//過去問－選択肢記録用
	private int disp_height = 0;
	private int disp_width  = 0;
	private int now_ques_count = 0;
	/**
	 * Question numbers for this session in order; now_ques_count is the index of the one on
	 * screen.
	 */
	private ArrayList<Integer> ques_list;
	private int now_state;//1:ｸｲｽﾞ画面         2:解説画面
	/**
	 * Current and previous flipper page (1 quiz, 2 picture, 3 explanation) as kept by setPage;
	 * nextquesBtn uses nowpage to count how far to flip back.
	 */
	private int nowpage  = 0;
	private int lastpage = 0;
	private BookMarkManager bm;
	/**
	 * One true for right or false for miss per answered question, appended by setExplain.
	 */
	private ArrayList<Boolean> right_miss_list;
	/**
	 * Global correct rate per question, pre-filled with GENERAL_RATE_INIT_VALUE so each index
	 * exists before network results overwrite entries by position.
	 */
	private ArrayList<Integer> g_rate_list = new ArrayList<Integer>();
	/**
	 * Reused buffer for choices A to E; it is cleared in place for each new question, which is why
	 * ansBtn records a clone.
	 */
	private boolean[] selected_list = {false,false,false,false,false};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		
		// Screen size in pixels, used later to size the question text and the explanation images.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics disp = new DisplayMetrics();
		display.getMetrics(disp);
		disp_height = disp.heightPixels;
		disp_width  = disp.widthPixels;
		MyLog.out(LOG_TAG, "disp_height = " + disp_height);
		MyLog.out(LOG_TAG, "disp_width  = " + disp_width);
		user_select_rec = new ArrayList<boolean[]>();
		selection_rec   = new ArrayList<ArrayList<Question.Select>>();
		right_miss_list = new ArrayList<Boolean>();
		
		SettingManager stm = new SettingManager(this);//設定ﾏﾈｰｼﾞｬ生成
		select_count_flag = stm.getSelectCountflag();//取得・設定
		
		toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_SHORT);
		
		bm = ((MyApplication) this.getApplication()).getBookmarkManeger();
		qm = ((MyApplication) this.getApplication()).getQuestionManager();
		
		ques_list = this.getIntent().getIntegerArrayListExtra("QUES_LIST");
		for(int i = 0; i < ques_list.size() ; i++)
			g_rate_list.add(CommonFunction.GENERAL_RATE_INIT_VALUE);

        //過去問正答率の取得
		if(stm.getEnableNetwork()){
			// The request variant follows select_count_flag; on success the parsed rates replace
			// g_rate_list entries by position, and on error the initial values stay.
			NetWorkManager nwm = ((MyApplication) this.getApplication()).getNetWorkManager();
			if(select_count_flag){
				nwm.getsomequesinf_x(ques_list, new NetWorkListener(){
					@Override
					public void getFinished(String str,int flag, int ans){
						MyLog.out(LOG_TAG, "call getFinished = " + str);
						ArrayList<Integer> rate_list = NetWorkManager.getsomequesinf_to_rate(str);
						for(int i = 0 ; i < rate_list.size() ; i++)
							g_rate_list.set(i, rate_list.get(i));
					}
					@Override
					public void getError(){
						MyLog.out(LOG_TAG, "call getError");
					}
				});
			}
			else{
				nwm.getsomequesinf_sx(ques_list, new NetWorkListener(){
					@Override
					public void getFinished(String str,int flag, int ans){
						MyLog.out(LOG_TAG, "call getFinished = " + str);
						ArrayList<Integer> rate_list = NetWorkManager.getsomequesinf_to_rate(str);
						for(int i = 0 ; i < rate_list.size() ; i++)
							g_rate_list.set(i, rate_list.get(i));
					}
					@Override
					public void getError(){
						MyLog.out(LOG_TAG, "call getError");
					}
				});
			}
		}
		//画像リセットボタンの取得・設定
		final ImageButton reset_picBtn = findViewById(R.id.reset_picBtn);
		reset_picBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				MyLog.out(LOG_TAG, "tap reset_pic");
				// Returns the picture to its initial fit using the stored bitmap and view sizes.
				final MatrixImageView miv = findViewById(R.id.page02_miv);
				miv.resetView(pic_height, pic_width, image_height, image_width);
			}
		});
		//戻るボタンの取得・設定
		final Button backBtn = findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				MyLog.out(LOG_TAG, "tap backBtn");
				onBackPressed();
			}
		});
		//01ﾍﾟｰｼﾞ 画像ボタンの取得・設定
		final Button page01_pic_btn = findViewById(R.id.page01_pic_btn);
		// The picture page shows the reset button and hides both action buttons; the page 2
		// buttons restore one of them from now_state.
		page01_pic_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				ViewFlipper vf = findViewById(R.id.flipper);
				vf.showNext();//2 画像画面表示
				setPage(2);
				reset_picBtn.setVisibility(View.VISIBLE);
				findViewById(R.id.ansBtn).setVisibility(View.GONE);
				findViewById(R.id.nextquesBtn).setVisibility(View.GONE);
			}
		});
		//01ﾍﾟｰｼﾞ 解説/ｸｲｽﾞﾎﾞﾀﾝの取得・設定
		final Button page01_explain_btn = findViewById(R.id.page01_explain_btn);
		page01_explain_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				ViewFlipper vf = findViewById(R.id.flipper);
				// Two showNext calls because the explanation page is two pages after the quiz
				// page.
				vf.showNext();
				vf.showNext();//3 解説表示
				setPage(3);
			}
		});
		//02ﾍﾟｰｼﾞ ｸｲｽﾞﾎﾞﾀﾝの取得・設定
		final Button page02_ques_btn = findViewById(R.id.page02_ques_btn);
		page02_ques_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				ViewFlipper vf = findViewById(R.id.flipper);
				vf.showPrevious();//1ｸｲｽﾞ画面表示
				setPage(1);
				reset_picBtn.setVisibility(View.GONE);
				// Only one action button comes back: the answer button while the question is open,
				// the next button once it has been graded.
				if(now_state == DefValue.QUES_STATE.QUESTION)
					findViewById(R.id.ansBtn).setVisibility(View.VISIBLE);
				if(now_state == DefValue.QUES_STATE.EXPLAIN)
					findViewById(R.id.nextquesBtn).setVisibility(View.VISIBLE);
			}
		});
		//02ﾍﾟｰｼﾞ 解説/ｸｲｽﾞﾎﾞﾀﾝの取得・設定
		final Button page02_explain_btn = findViewById(R.id.page02_explain_btn);
		page02_explain_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				ViewFlipper vf = findViewById(R.id.flipper);
				vf.showNext();//3 解説画面表示
				setPage(3);
				reset_picBtn.setVisibility(View.GONE);
				if(now_state == DefValue.QUES_STATE.QUESTION)
					findViewById(R.id.ansBtn).setVisibility(View.VISIBLE);
				if(now_state == DefValue.QUES_STATE.EXPLAIN)
					findViewById(R.id.nextquesBtn).setVisibility(View.VISIBLE);
			}
		});
		//03ﾍﾟｰｼﾞ 問題文ﾎﾞﾀﾝの取得・設定
		final Button page03_ques_btn = findViewById(R.id.page03_ques_btn);
		page03_ques_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				ViewFlipper vf = findViewById(R.id.flipper);
				vf.showPrevious();
				vf.showPrevious();//1ｸｲｽﾞ画面表示
				setPage(1);
			}
		});
		//03ﾍﾟｰｼﾞ 画像ﾎﾞﾀﾝの取得・設定
		final Button page03_pic_btn = findViewById(R.id.page03_pic_btn);
		page03_pic_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				ViewFlipper vf = findViewById(R.id.flipper);
				vf.showPrevious();
				//2画像画面表示
				setPage(2);
				reset_picBtn.setVisibility(View.VISIBLE);
				findViewById(R.id.ansBtn).setVisibility(View.GONE);
				findViewById(R.id.nextquesBtn).setVisibility(View.GONE);
			}
		});
		//03ﾍﾟｰｼﾞ しおり・しおり解除ﾎﾞﾀﾝの取得・設定
		final Button page03_bookmark_btn = findViewById(R.id.page03_bookmark_btn);
		page03_bookmark_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Bookmark handling is delegated to CommonFunction with this activity as the
				// context.
				CommonFunction.bookmarkAlertDialog(QuestionActivity.this);
			}
		});
		//解答のﾎﾞﾀﾝの取得・設定
		final Button ansBtn = findViewById(R.id.ansBtn);
		ansBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Reads the five choice states into the shared buffer before checking that at
				// least one is set.
				selected_list[0] = ((SelectionsView) findViewById(R.id.selectionsview)).isSelected_A();
				selected_list[1] = ((SelectionsView) findViewById(R.id.selectionsview)).isSelected_B();
				selected_list[2] = ((SelectionsView) findViewById(R.id.selectionsview)).isSelected_C();
				selected_list[3] = ((SelectionsView) findViewById(R.id.selectionsview)).isSelected_D();
				selected_list[4] = ((SelectionsView) findViewById(R.id.selectionsview)).isSelected_E();
				boolean sel_true = false;
				for(int i = 0 ; i < selected_list.length ; i++)//選択肢が押されているか
					if(selected_list[i])
						sel_true = true;
				// A question with no choice ticked is not graded; an in-layout message asks for a
				// selection instead.
				if(!sel_true){//ｾﾚｸﾄなし
					View view = getLayoutInflater().inflate(R.layout.toast_msg_layout, null);
					// QuesToast attaches the inflated view first, so the following findViewById
					// can reach its text view through the activity layout.
					QuesToast(50F, view, 500, 500);
					((TextView)findViewById(R.id.toast_msg_text)).setText(getString(R.string.question_not_select_msg));
				}
				else
				{//ｾﾚｸﾄあり
					// A clone is stored because selected_list is reset in place by nextquesBtn;
					// storing the array itself would leave every record pointing at the same
					// buffer. setExplain still reads the buffer.
					user_select_rec.add(selected_list.clone());
					setExplain();//解説
				}
			}
		});
		//次問ﾎﾞﾀﾝの取得・設定
		final Button nextquesBtn = findViewById(R.id.nextquesBtn);
		nextquesBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Flips back nowpage - 1 times to reach page 1: from page 3 it calls showPrevious
				// twice, from page 1 not at all.
				for(int i = 0 ; i < nowpage - 1 ; i++)
					((ViewFlipper) findViewById(R.id.flipper)).showPrevious();//1ｸｲｽﾞに戻す
				setPage(1);
				lastpage = 0;
				for(int i = 0 ; i < selected_list.length ; i++)
					selected_list[i] = false;
				now_ques_count++;
				// The count was just incremented, so with 3 questions the press after the third
				// answer makes it 3 and opens the results.
				if(ques_list.size() <= now_ques_count){//次問確認
					MyLog.out(LOG_TAG, "Call setResultactivity");
					setResultActivity();//終了
				}
				else{
					setNewQuestion(ques_list.get(now_ques_count));//次問
				}
			}
		});
		//画像ビューのサイズ取得のため一時的に画像画面を表示
        final Handler ha = new Handler();
        // Page 2 is shown temporarily so the picture view is laid out and gets a real size.
        final ViewFlipper vf = findViewById(R.id.flipper);
        vf.showNext();
        final MatrixImageView miv = findViewById(R.id.page02_miv);
        ViewTreeObserver vto = miv.getViewTreeObserver();
    	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Early layout passes can report zero; the listener then returns and waits for a
				// later pass.
				image_height = miv.getHeight();
				image_width = miv.getWidth();
				//image_height,image_widthに値が入る
				if(image_width <= 0 || image_height <= 0)
					return;
				MyLog.out(LOG_TAG, "image height = " + image_height);
				MyLog.out(LOG_TAG, "image width  = " + image_width);
				// 役目の終えたリスナーを削除
				miv.getViewTreeObserver().removeOnGlobalLayoutListener(this);	
				// The listener was removed just above, so this block runs once; flipping back
				// restores the quiz page before the first question loads.
				vf.showPrevious();//0ｸｲｽﾞに戻す
				// Posted so the first question loads after this layout callback returns, with
				// image_height and image_width already set.
				ha.post(new Runnable(){
					@Override
					public void run() {
						setNewQuestion(ques_list.get(now_ques_count));//0問目
						findViewById(R.id.ansBtn).setVisibility(View.VISIBLE);
						setPage(1);
					}
				});
			}
		});
	}

	/**
	 * Stores the page just left in lastpage, then the new one; callers invoke it after each flip
	 * so nowpage tracks the flipper.
	 */
	private void setPage(int tmp){
		lastpage = nowpage;
		nowpage = tmp;
	}

	/**
	 * Passes every per-session record to ResultActivity; this activity itself is not finished
	 * here.
	 */
	private void setResultActivity(){
		Intent in = new Intent(getApplicationContext(), ResultActivity.class);
		in.putExtra("USER_SELECT_REC", user_select_rec);
		in.putIntegerArrayListExtra("QUES_LIST", ques_list);
		in.putIntegerArrayListExtra("G_RATE_LIST", g_rate_list);
		in.putExtra("RIGHT_MISS_LIST", right_miss_list);
		in.putExtra("SELECTION_REC", selection_rec);
		startActivity(in);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Switches to the graded state: choices stop taking clicks, the explanation and next buttons
	 * appear, and each choice gets a right or wrong mark from its answer flag.
	 */
	private void setExplain(){
		now_state = DefValue.QUES_STATE.EXPLAIN;
		((SelectionsView)findViewById(R.id.selectionsview)).setEnableClickSelections(false);
		findViewById(R.id.page01_explain_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.page02_explain_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.ansBtn).setVisibility(View.GONE);
		findViewById(R.id.nextquesBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.page01_btn_layout).setVisibility(View.VISIBLE);
		boolean answer_matching = true;
		for(int i = 0 ; i < qm.getQuestion(ques_list.get(now_ques_count)).getSelectCount() ; i++){
			boolean ans = qm.getQuestion(ques_list.get(now_ques_count)).getSelectList().get(i).ans;
			if(i == 0)
				((SelectionsView)findViewById(R.id.selectionsview)).setRightWrongImage_A(ans);
			if(i == 1)
				((SelectionsView)findViewById(R.id.selectionsview)).setRightWrongImage_B(ans);
			if(i == 2)
				((SelectionsView)findViewById(R.id.selectionsview)).setRightWrongImage_C(ans);
			if(i == 3)
				((SelectionsView)findViewById(R.id.selectionsview)).setRightWrongImage_D(ans);
			if(i == 4)
				((SelectionsView)findViewById(R.id.selectionsview)).setRightWrongImage_E(ans);
			// The answer is right only if every choice's selected flag equals its answer flag;
			// with A and C correct, selecting only A fails at C, and selecting A, C and D fails at
			// D.
			if(selected_list[i] != ans)
				answer_matching = false;
		}
		LayoutInflater inflater = getLayoutInflater();
		View view;
		// The outcome is appended to right_miss_list, recorded on the Question under
		// select_count_flag, and shown as a right or miss fade message.
		if(answer_matching){
			right_miss_list.add(true);
			view = inflater.inflate(R.layout.toast_right_layout, null);
			qm.getQuestion(ques_list.get(now_ques_count)).RecordAsRight(select_count_flag);
		}
		else{
			right_miss_list.add(false);
			view = inflater.inflate(R.layout.toast_miss_layout, null);
			qm.getQuestion(ques_list.get(now_ques_count)).RecordAsMiss(select_count_flag);
		}
		QuesToast(130F, view, 200, 600);
	}

	/**
	 * Resets the screen to the open-question state and fills the header, question text, choices,
	 * picture and explanation for question number new_ques_num.
	 */
	private void setNewQuestion(int new_ques_num){
		now_state = DefValue.QUES_STATE.QUESTION;
		((SelectionsView)findViewById(R.id.selectionsview)).setEnableClickSelections(true);
		((SelectionsView)findViewById(R.id.selectionsview)).inVisibleAllRightWrongImage();
		findViewById(R.id.page01_explain_btn).setVisibility(View.GONE);
		findViewById(R.id.page02_explain_btn).setVisibility(View.GONE);
		findViewById(R.id.ansBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.nextquesBtn).setVisibility(View.GONE);
		final Question q = qm.getQuestion(new_ques_num);
		// Shuffles the Question's own choice list; the A to E labels below and the grading in
		// setExplain both read this shuffled order.
		q.ShuffleSelections();
		// A copy, recorded after shuffling, so the stored order matches the A to E positions the
		// user answered against.
		selection_rec.add(new ArrayList<Question.Select>(q.getSelectList()));//過去問用選択肢記録
		
		// Header shows the 1-based position, e.g. the second of ten questions reads (2/10).
		String ques_msg = getString(R.string.Question_msg) + "(" + String.valueOf(now_ques_count+1) + "/" + String.valueOf(ques_list.size()) + ")";
		String rate_msg;
		// Rate is right count times 100 over tries with integer division, e.g. 2 right in 3 tries
		// gives 200 / 3 = 66%; with no tries a new-question message is shown, so no division by
		// zero occurs.
		if(q.getTryCount(select_count_flag) > 0){
			int rate = q.getRightCount(select_count_flag) * 100 / q.getTryCount(select_count_flag);
			if(select_count_flag)
				rate_msg = getString(R.string.right_rate_msg_x) + String.valueOf(rate) + "%";
			else
				rate_msg = getString(R.string.right_rate_msg_sx) + String.valueOf(rate) + "%";
		}
		else{
			if(select_count_flag)
				rate_msg = getString(R.string.NewQuestion_sel_msg);
			else
				rate_msg = getString(R.string.NewQuestion_sx_msg);
		}
		((TextView)findViewById(R.id.ques_quesinf_1)).setText(ques_msg + " " + rate_msg);
		((TextView)findViewById(R.id.ques_quesinf_2)).setText(String.format("QC[%1$06d] ",q.getNum()) + q.getField() + " " + q.getKind());

		String ques_st = q.getQuesSt();

		// With the count flag on, the number of correct choices to pick is appended to the
		// question text.
		if(select_count_flag)
			ques_st = ques_st + " " + getString(R.string.select_count_msg , q.getCorrectCount());

		PinchTextView page01_ques = findViewById(R.id.page01_ques);
		// Line height is computed to fit the text into QUESTION_VIEW_WEIGHT percent of the screen
		// height at full screen width.
		float line_height = CommonFunction.getQuesSize(ques_st, disp_height * CommonFunction.QUESTION_VIEW_WEIGHT/100, disp_width);
		page01_ques.set_quesflag(true);
		// With multiplier 0 each line is exactly line_height pixels; the text size set below is
		// smaller by BITWEEN_LINES_PIXCEL to leave a gap between lines.
		page01_ques.setLineSpacing(line_height, 0F);//行間設定
		page01_ques.setText(Html.fromHtml(ques_st));
		MyLog.out(LOG_TAG, "line_height = " + line_height);
		page01_ques.setTextSize(TypedValue.COMPLEX_UNIT_PX,line_height - CommonFunction.BITWEEN_LINES_PIXCEL);//文字サイズ設定
		((SelectionsView)findViewById(R.id.selectionsview)).setSelection_A(q.getSelectList().get(0).select_st);
		((SelectionsView)findViewById(R.id.selectionsview)).setSelection_B(q.getSelectList().get(1).select_st);
		((SelectionsView)findViewById(R.id.selectionsview)).setSelection_C(q.getSelectList().get(2).select_st);
		((SelectionsView)findViewById(R.id.selectionsview)).setSelection_D(q.getSelectList().get(3).select_st);
		((SelectionsView)findViewById(R.id.selectionsview)).setSelection_E(q.getSelectList().get(4).select_st);
		final Button page01_pic_btn = findViewById(R.id.page01_pic_btn);
		final Button page03_pic_btn = findViewById(R.id.page03_pic_btn);
		LinearLayout page01_btn_layout = findViewById(R.id.page01_btn_layout);
		// An empty picture name means no picture, so the picture buttons are hidden; in both
		// branches the previous image is cleared first.
		if(q.getPicName().equals("")){
			page01_btn_layout.setVisibility(View.GONE);
			page01_pic_btn.setVisibility(View.GONE);
			page03_pic_btn.setVisibility(View.GONE);
			final MatrixImageView miv = findViewById(R.id.page02_miv);
			cleanupView(miv);
		}
		else{
			page01_btn_layout.setVisibility(View.VISIBLE);
			page01_pic_btn.setVisibility(View.VISIBLE);
			page03_pic_btn.setVisibility(View.VISIBLE);
			final MatrixImageView miv = findViewById(R.id.page02_miv);
			cleanupView(miv);
			try{
				AssetManager as = getResources().getAssets(); 
				// Loaded from assets under pic/; if opening or closing the stream throws, the view
				// stays cleared and the stored picture size is not updated.
				InputStream is = as.open("pic/" + q.getPicName());
				Bitmap bm = BitmapFactory.decodeStream(is);
				is.close();
				pic_height = bm.getHeight();
				pic_width = bm.getWidth();
				miv.setImageBitmap(bm);
				// Uses the view size measured in onCreate, which is why the first question waits
				// for that measurement.
				miv.resetView(pic_height, pic_width, image_height, image_width);
			}catch(IOException e){
			}
		}
		// Loads images named in the explanation HTML from assets under kaisetu_pic/ and scales
		// them to screen width keeping the aspect ratio, e.g. a 400x300 image on a 1080-pixel
		// screen gets 1080x810 bounds.
		final Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				try {
					InputStream is = getAssets().open("kaisetu_pic/" + source);
					drawable = Drawable.createFromStream(is, null);
					is.close();
					float width = drawable.getIntrinsicWidth();
					float height = drawable.getIntrinsicHeight();
					drawable.setBounds(0, 0, disp_width, (int)(disp_width / width * height));
				} catch (IOException e) {
					e.printStackTrace();
				}
				// If the asset cannot be opened, null is returned for that image.
				return drawable;
			}
		};
		Spanned spanned = Html.fromHtml(q.getExplain(), imgGetter, null);
		PinchTextView page03_explain = findViewById(R.id.page03_explain);
		page03_explain.set_quesflag(false);
		// A clicked link whose file suffix is jpg opens KaisetuPicActivity with that file name;
		// any other link goes to an ACTION_VIEW intent.
		MutableLinkMovementMethod md = new MutableLinkMovementMethod();
		md.setOnUrlClickListener(new MutableLinkMovementMethod.OnUrlClickListener() {
		    @Override
		    public void onUrlClick(final TextView widget, final Uri url) {
		        String file_name = CommonFunction.getFileName(url.getPath());
		        if(CommonFunction.getSuffix(file_name).equals("jpg")){
					Intent in = new Intent(getApplicationContext(), KaisetuPicActivity.class);
					in.putExtra("JPG_NAME", file_name);
					startActivity(in);
		        }
		        else{
					Intent i = new Intent(Intent.ACTION_VIEW,url);  
					startActivity(i);
		        }
		    }
		});
		page03_explain.setMovementMethod(md);
		page03_explain.setText(spanned);
		((SelectionsView)findViewById(R.id.selectionsview)).setSelected_A(false);//選択肢－選択
		((SelectionsView)findViewById(R.id.selectionsview)).setSelected_B(false);//選択肢－選択
		((SelectionsView)findViewById(R.id.selectionsview)).setSelected_C(false);//選択肢－選択
		((SelectionsView)findViewById(R.id.selectionsview)).setSelected_D(false);//選択肢－選択
		((SelectionsView)findViewById(R.id.selectionsview)).setSelected_E(false);//選択肢－選択
		
		LayoutInflater inflater = getLayoutInflater();
		// Fade message announcing the question number; its text is set after QuesToast attaches
		// the layout so findViewById can find it.
		View layout = inflater.inflate(R.layout.toast_layout, null);
		QuesToast(130F, layout, 300, 600);
		((TextView)findViewById(R.id.toast_text)).setText(getString(R.string.toast_quesnum_format,now_ques_count + 1));//問題数
	}

	/* 画像解放 */
	public static final void cleanupView(View view) {
	  // Drops drawables recursively: ImageButton is tested before ImageView because it is a
	  // subclass, and System.gc is requested at each level of the recursion.
	  if (view instanceof ImageButton) {
	    ImageButton ib = (ImageButton) view;
	    ib.setImageDrawable(null);
	  } 
	  else if (view instanceof ImageView) {
	    ImageView iv = (ImageView) view;
	    iv.setImageDrawable(null);
	  }
	  else if (view instanceof SeekBar) {
	    SeekBar sb = (SeekBar) view;
	    sb.setProgressDrawable(null);
	    sb.setThumb(null);
	  }
	  
	  // A separate if rather than else, so any container also has its children walked and cleared.
	  if (view instanceof ViewGroup) {
		ViewGroup vg = (ViewGroup)view;
	    int size = vg.getChildCount();
	    for (int i=0; i<size; i++) {
	      final View targetView = vg.getChildAt(i);
	      cleanupView(targetView);
	    }
	  }
	  System.gc();
	}

	/**
	 * Replaces the default back action with a confirmation; No just dismisses the dialog, Yes
	 * leaves the session through backToMain.
	 */
	@Override
	public void onBackPressed() {
		Handler ha = new Handler();
		
		new AlertDialog.Builder(this)
	  	.setTitle(getString(R.string.alert_dialog_stop_title))
	  	.setMessage(getString(R.string.alert_dialog_stop_msg))

	  	.setPositiveButton(getString(R.string.alert_dialog_yes), new DialogInterface.OnClickListener(){
	  		@Override
	  		public void onClick(DialogInterface dialog, int which) {
	  			MyLog.out(LOG_TAG, "Tap cancel");
				// If the application holds an interstitial it is shown first and backToMain runs
				// after it is dismissed or fails to show; otherwise backToMain is posted at once.
				InterstitialAd mInterstitialAd = ((MyApplication) QuestionActivity.this.getApplication()).getInterstitialAd();
				if(mInterstitialAd != null){	
					mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
						@Override
						public void onAdFailedToShowFullScreenContent(AdError e){
							super.onAdFailedToShowFullScreenContent(e);
							MyLog.out(LOG_TAG, "call onAdFailedToShowFullScreenContent");
							// The Handler was created on the main thread in onBackPressed, so
							// navigation runs there on a later message rather than inside the ad
							// callback.
							ha.post(new Runnable() {
								@Override
								public void run() {
									backToMain();
								}
							});
						}
						@Override
						public void onAdDismissedFullScreenContent(){
							super.onAdDismissedFullScreenContent();
							MyLog.out(LOG_TAG, "call onAdDismissedFullScreenContent");
							ha.post(new Runnable() {
								@Override
								public void run() {
									backToMain();
								}
							});
						}
						@Override
						public void onAdShowedFullScreenContent(){
							super.onAdShowedFullScreenContent();
							// Once the ad is on screen, the application's stored interstitial is
							// cleared.
							MyLog.out(LOG_TAG, "call onAdShowedFullScreenContent");
							((MyApplication) QuestionActivity.this.getApplication()).clearInterstitial();	
						}
					});
					mInterstitialAd.show(QuestionActivity.this);
				}
				else{
					ha.post(new Runnable() {
						@Override
						public void run() {
							backToMain();
						}
					});
				}
	  		}
	  	})
	  	.setNegativeButton(getString(R.string.alert_dialog_no), null)
	  	.show();		
	}

	/**
	 * Opens MainActivity and finishes this one, with a slide-out transition for the exit.
	 */
	private void backToMain()
	{
		Intent intent  = new Intent(this,MainActivity.class);
		startActivity(intent);
		finish();//自分を破棄
		overridePendingTransition(0, R.anim.slide_out_right);
	}
	
	/**
	 * Shows view as a fading message inside ques_toast_layout: earlier messages are removed, the
	 * container height becomes height_dp in pixels (130 dp at density 2.0 is 260 px), then view
	 * fades in over in ms, out over out ms, and is removed.
	 */
	private void QuesToast(float height_dp,final View view,final int in,final int out)
	{
		final LinearLayout ques_toast_layout = findViewById(R.id.ques_toast_layout);
		for(int i = 0 ;i < ques_toast_layout.getChildCount() ; i++){
			ques_toast_layout.getChildAt(i).clearAnimation();
		}
		ques_toast_layout.removeAllViews();

		ViewGroup.LayoutParams params01 = ques_toast_layout.getLayoutParams();
		int height_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height_dp, getResources().getDisplayMetrics());
	    params01.height = height_px;
	    params01.width  = ViewGroup.LayoutParams.MATCH_PARENT;
		
	    view.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ques_toast_layout.addView(view);
		view.setAlpha(0F);
		view.animate().alpha(1F).setDuration(in).withEndAction(new Runnable(){
			@Override  
            public void run() {
				view.animate().alpha(0F).setDuration(out).withEndAction(new Runnable(){
	                @Override
	                 public void run() {
	                	if(ques_toast_layout != null)
	                		ques_toast_layout.removeView(view);
	                }	
	            });
			}
		});
	}
}
