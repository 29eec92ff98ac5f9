/*
 * Shows a test's title and explanation. On the start button it builds a list of question ids for
 * the chosen mode and opens QuestionActivity with it under "QUES_LIST". The mode comes from the
 * "flag" extra. Three modes build their list from QuestionManager right away; TEST_ROWRATE first
 * fetches data through NetWorkManager and carries on in the listener callbacks. A non-cancelable
 * progress dialog covers the request and is cancelled by either callback.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class ExplainModeActivity extends AppCompatActivity {
	private static final String LOG_TAG = "ExplainModeActivity";

	private SettingManager sm;
	private QuestionManager qm;
	private int test_mode;
	private ProgressDialog progressDialog;
	/**
	 * Checked by getFinished before it opens the questions, and set true each time a request
	 * starts.
	 */
	private boolean genrate_flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explainmode);
		qm = ((MyApplication)getApplication()).getQuestionManager();
		sm = ((MyApplication)getApplication()).getSettingManager();
		((MyApplication)getApplication()).PrepareInterstitialAd();
		String test_name = getIntent().getStringExtra("test_name");
		if (test_name == null){
			test_name = "";
		}
		((TextView)findViewById(R.id.bar_title)).setText(test_name);
		
		String explain = getIntent().getStringExtra("explain");
		if (explain == null){
			explain = "";
		}
		((TextView)findViewById(R.id.explain_tv)).setText(explain);
		
		// A missing flag gives -1, which matches no mode, so the start button then does nothing.
		test_mode = getIntent().getIntExtra("flag",-1);
		
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The transition is overridden after finish(), as the platform requires, so this
				// screen slides out to the right with no enter animation.
				finish();
				overridePendingTransition(0, R.anim.slide_out_right);
			}
		});
		
		findViewById(R.id.btn_starttest).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The mode codes are distinct, so at most one of these separate checks runs per
				// click. Each one asks for 10 questions.
				if (test_mode == DefValue.TEST_MODE.TEST_EVERYDAY){
					MyLog.out(LOG_TAG, "Start TEST_EVERYDAY");
					Intent intent = new Intent(ExplainModeActivity.this, QuestionActivity.class);
					intent.putIntegerArrayListExtra("QUES_LIST", qm.getNewQuesList(10));
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				if (test_mode == DefValue.TEST_MODE.TEST_NOTGOOD){
					MyLog.out(LOG_TAG, "Start TEST_NOT_GOOD");
					Intent intent = new Intent(ExplainModeActivity.this, QuestionActivity.class);
					intent.putIntegerArrayListExtra("QUES_LIST", qm.getPoorQuesList(10));
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				if (test_mode == DefValue.TEST_MODE.TEST_FIELDS){
					MyLog.out(LOG_TAG, "Start TEST_FIELDS");
					// Expects the list of names that FieldSelectActivity puts under "field_names".
					ArrayList<String> field_name_list = getIntent().getStringArrayListExtra("field_names");
                    MyLog.out(LOG_TAG,field_name_list.toString());
					Intent intent = new Intent(getApplicationContext(), QuestionActivity.class);
					intent.putIntegerArrayListExtra("QUES_LIST",qm.getfieldQuesList(10, field_name_list));
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				if (test_mode == DefValue.TEST_MODE.TEST_ROWRATE){
					MyLog.out(LOG_TAG, "Start TEST_ROWRATE");
					
					// When the setting turns network use off, the fetch is skipped and a message
					// is shown.
					if (!sm.getEnableNetwork()) {
						new AlertDialog.Builder(ExplainModeActivity.this).
							setTitle(getString(R.string.explain_rowrate_network_error_title)).
							setMessage(getString(R.string.explain_rowrate_network_error_setting_msg)).
							setPositiveButton(getString(R.string.Dialog_ok), null).
							show();
					} else {
						// Bound to the UI thread that runs this click, so getError can show its
						// dialog there through post.
						final Handler handler = new Handler();
						genrate_flag = true;
						progressDialog = new ProgressDialog(ExplainModeActivity.this);
						// Cannot be cancelled, so the user waits until getFinished or getError
						// closes it.
						progressDialog.setCancelable(false);
						progressDialog.setTitle(getString(R.string.explain_rorate_getques_progress_title));
						progressDialog.setMessage(getString(R.string.explain_rorate_getques_progress_msg));
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.show();
						NetWorkManager nw_m = new NetWorkManager(ExplainModeActivity.this);
						NetWorkListener net_listener = new NetWorkListener() {
							@Override
							public void getFinished(String genqueslist, int item_c, int ans) {
								if (genrate_flag) {
									progressDialog.cancel();
									// NetWorkManager.getgenlistinf_to_queslist turns the fetched
									// text into a list, and QuestionManager picks 10 ids from it.
									final ArrayList<Integer> ques_list = qm.getGenrateQuesList(10,NetWorkManager.getgenlistinf_to_queslist(genqueslist));
                                    System.out.println(ques_list.toString());
									Intent intent = new Intent(getApplicationContext(), QuestionActivity.class);
									intent.putIntegerArrayListExtra("QUES_LIST",ques_list);
									startActivity(intent);
									overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
								}
							}
							
							@Override
							public void getError() {
								progressDialog.cancel();
								handler.post(new Runnable() {
									@Override
									public void run() {
										AlertDialog.Builder builder = new AlertDialog.Builder(ExplainModeActivity.this);
										builder.setTitle(getString(R.string.explain_rowrate_getques_error_title));
										builder.setMessage(getString(R.string.explain_rowrate_getques_error_msg));
										builder.setPositiveButton(getString(R.string.Dialog_ok), null);
										AlertDialog dialog = builder.create();
										dialog.show();
									}
								});
							}
						};

						// The setting decides which of the two request calls is made; both report
						// through the same listener.
						if (sm.getSelectCountflag()) {
							nw_m.getgenlist_x(net_listener);
						} else {
							nw_m.getgenlist_sx(net_listener);
						}
						
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The same slide-out as the back button, applied after super has handled the back press.
		overridePendingTransition(0, R.anim.slide_out_right);
	}
}
