/*
 * Shows a settings screen as a ListView of 13 fixed rows built by the inner adapter. Row positions
 * are hard-coded in getView, isEnabled and the tap listener, so inserting a row means updating all
 * three. Rows 4 and 5 start SelectListActivity for a result, passing a label array and a parallel
 * value array. onActivityResult then stores the chosen value in SettingManager and redraws the
 * list. Switch rows 6 and 8 write to SettingManager at once, and row 1 opens a URL in an external
 * viewer.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.util.Arrays;
import java.util.List;

public class SettingActivity extends AppCompatActivity {
    /**
     * This tag is passed to MyLog when a tap is logged.
     */
    private static final String LOG_TAG = "SettingActivity";

    /**
     * qm and sm are the shared managers taken from the application object, so changes made here
     * are seen by other screens using the same instances.
     */
    private QuestionManager qm;
    private SettingManager sm;
    private ListView listView;
    private SettingListAdapter settingListAdapter;
    private SharedPreferences Pre;

    /**
     * The two request codes differ so onActivityResult can tell which picker returned.
     */
    private static int SELECT_CHAR_SIZE_RC = 1;
    private static int NIGATE_RATE_RC = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The managers come from the application object, so this screen edits the same settings
        // state as the rest of the app.
        sm = ((MyApplication)getApplication()).getSettingManager();
        qm = ((MyApplication)getApplication()).getQuestionManager();
        Pre = PreferenceManager.getDefaultSharedPreferences(this);
        Pre.edit();

        // 設定リスト部分 セットアップ
        listView = findViewById(R.id.selectListView);
        // The adapter is given this activity as its context, for inflation and resource access.
        settingListAdapter = new SettingListAdapter(this);
        listView.setAdapter(settingListAdapter);

        // 設定リスト部分 タップイベントリスナ設定
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // タップイベント
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                MyLog.out(LOG_TAG, "Tap Item position = "+position);

                // Row 1 hands the notify URL to any app that handles ACTION_VIEW; its content
                // label is left empty in getView.
                if(position == 1){
                    Uri uri = Uri.parse(getString(R.string.notify_url));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                // Row 4 opens the picker with display labels (charsizeSt) and stored values
                // (charsize), plus the current stored value under "select_value". onActivityResult
                // reads that same key back.
                if(position == 4){
                    Intent intent = new Intent(SettingActivity.this, SelectListActivity.class);
                    intent.putExtra("title", getString(R.string.setting_index_2_1));
                    intent.putExtra("select_array", getResources().getStringArray(R.array.charsizeSt));
                    intent.putExtra("value_array", getResources().getStringArray(R.array.charsize));
                    intent.putExtra("select_value", sm.getSelectCharSizeRateSt());
                    startActivityForResult(intent, SELECT_CHAR_SIZE_RC);
                    // The new screen slides in from the right while this one slides out to the
                    // left.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

                // Row 5 works like row 4, using the Nigate label array and the Nigate_rate value
                // array.
                if(position == 5){
                    Intent intent = new Intent(SettingActivity.this, SelectListActivity.class);
                    intent.putExtra("title", getString(R.string.setting_index_2_2));
                    intent.putExtra("select_array", getResources().getStringArray(R.array.Nigate));
                    intent.putExtra("value_array", getResources().getStringArray(R.array.Nigate_rate));
                    intent.putExtra("select_value", sm.getBorderNigateRateSt());
                    startActivityForResult(intent, NIGATE_RATE_RC);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }


            }
        });


        // 戻るボタン
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is finished before the transition is overridden, so the exit uses
                // slide_out_right with no enter animation for the screen underneath.
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
            }
        });
    }

    /**
     * The system back key gets the same slide-out as the on-screen back button, keeping both exits
     * alike.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    // セレクトリストから戻ってきた時
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is routed by request code, and the picker's "select_value" extra is saved as
        // the new setting. notifyDataSetChanged then redraws rows 4 and 5 with the matching label.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == SELECT_CHAR_SIZE_RC){
            String result = data.getStringExtra("select_value");
            sm.setSelectCharSizeRateSt(result);
            settingListAdapter.notifyDataSetChanged();
        }
        if(requestCode == NIGATE_RATE_RC){
            String result = data.getStringExtra("select_value");
            sm.setBorderNigateRateSt(result);
            settingListAdapter.notifyDataSetChanged();
        }

    }


    // セルをリスト表示するアダプタークラス
    private class SettingListAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own qm and sm fields, fetched from the same application object as
         * the outer activity's.
         */
        private LayoutInflater layoutInflater;
        private Context context;
        private QuestionManager qm;
        private SettingManager sm;

        public SettingListAdapter(Context _context) {
            context = _context;
            layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            qm = ((MyApplication) getApplication()).getQuestionManager();
            sm = ((MyApplication)getApplication()).getSettingManager();
        }

        /**
         * Rows 0, 3, 7 and 10 are section headers, and rows 2, 9, 11 and 12 only show information.
         * They report disabled, so only rows 1, 4, 5, 6 and 8 react to taps.
         */
        public boolean isEnabled(int position) {
            if(position == 0 || position ==2 || position == 3 || position == 7 || position == 9 || position == 10 || position ==11 || position ==12){
                return false;
            }else{
                return true;
            }
        }

        @Override
        public int getCount() {
            // The count is fixed at 13 and must match the highest position handled in getView plus
            // one.
            return 13;
        }

        @Override
        public Object getItem(int position) {
            // Items are addressed only by position, so getItem and getItemId return placeholders.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(position == 0){
                convertView = layoutInflater.inflate(R.layout.setting_index_row, parent, false);
                TextView selectTextView = convertView.findViewById(R.id.row_select_label);
                selectTextView.setText(getString(R.string.setting_index_1));
            }
            if(position == 1){
                convertView = layoutInflater.inflate(R.layout.setting_text_row, parent, false);
                TextView selectTextView = convertView.findViewById(R.id.row_select_label);
                selectTextView.setText(getString(R.string.setting_index_1_1));
                TextView selectContentTextView = convertView.findViewById(R.id.row_setting_content_label);
                selectContentTextView.setText("");
            }
            if(position == 2){
                convertView = layoutInflater.inflate(R.layout.setting_text_row, parent, false);
                TextView selectTextView = convertView.findViewById(R.id.row_select_label);
                selectTextView.setText(getString(R.string.setting_index_1_2));
                TextView selectContentTextView = convertView.findViewById(R.id.row_setting_content_label);
                // The question data version comes from QuestionManager, so it is read again each
                // time the row is drawn.
                selectContentTextView.setText(qm.getQuesVersionSt());
            }
            if(position == 3){
                convertView = layoutInflater.inflate(R.layout.setting_index_row, parent, false);
                TextView selectTextView = convertView.findViewById(R.id.row_select_label);
                selectTextView.setText(getString(R.string.setting_index_2));
            }
            if(position == 4){
                convertView = layoutInflater.inflate(R.layout.setting_text_row, parent, false);
                TextView selectTextView = convertView.findViewById(R.id.row_select_label);
                selectTextView.setText(getString(R.string.setting_index_2_1));
                // The stored value is mapped to its label by index: if it sits at index k in the
                // charsize array, charsizeSt[k] is shown. If it is not found, indexOf returns -1
                // and the content label keeps its layout default.
                List<String> rateStList = Arrays.asList(getResources().getStringArray(R.array.charsize));
                int index = rateStList.indexOf(sm.getSelectCharSizeRateSt());
                if(index >= 0) {
                    TextView selectContentTextView = convertView.findViewById(R.id.row_setting_content_label);
                    selectContentTextView.setText(getResources().getStringArray(R.array.charsizeSt)[index] );
                }
            }
            if(position == 5){
                convertView = layoutInflater.inflate(R.layout.setting_text_row, parent, false);
                TextView selectTextView = convertView.findViewById(R.id.row_select_label);
                selectTextView.setText(getString(R.string.setting_index_2_2));
                // The same index mapping is used here, between Nigate_rate (stored values) and
                // Nigate (labels).
                List<String> rateStList = Arrays.asList(getResources().getStringArray(R.array.Nigate_rate));
                int index = rateStList.indexOf(sm.getBorderNigateRateSt());
                if(index >= 0) {
                    TextView selectContentTextView = convertView.findViewById(R.id.row_setting_content_label);
                    selectContentTextView.setText(getResources().getStringArray(R.array.Nigate)[index]);
                }
            }
            if(position == 6){
                convertView = layoutInflater.inflate(R.layout.setting_switch_row, parent, false);
                TextView selectTextView = convertView.findViewById(R.id.row_setting_switch_label);
                selectTextView.setText(getString(R.string.setting_index_2_3));
                SwitchCompat settingSwitch = convertView.findViewById(R.id.setting_switch);
                // setChecked runs before the listener is attached, so setting the initial state
                // does not write back to SettingManager.
                settingSwitch.setChecked(sm.getSelectCountflag());
                settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Each toggle is committed to preferences at once; there is no separate
                        // save step.
                        sm.setSelectCountflag(b);
                    }
                });
            }
            if(position == 7){
                convertView = layoutInflater.inflate(R.layout.setting_index_row, parent, false);
                TextView selectTextView = convertView.findViewById(R.id.row_select_label);
                selectTextView.setText(getString(R.string.setting_index_3));
            }
            if(position == 8){
                convertView = layoutInflater.inflate(R.layout.setting_switch_row, parent, false);
                TextView selectTextView = convertView.findViewById(R.id.row_setting_switch_label);
                selectTextView.setText(getString(R.string.setting_index_3_1));
                SwitchCompat settingSwitch = convertView.findViewById(R.id.setting_switch);
                // The network flag defaults to true in SettingManager, so the switch shows on
                // until the user turns it off.
                settingSwitch.setChecked(sm.getEnableNetwork());
                settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        sm.setEnableNetwork(b);
                    }
                });
            }
            if(position == 9){
                convertView = layoutInflater.inflate(R.layout.setting_text_row, parent, false);
                TextView selectTextView = convertView.findViewById(R.id.row_select_label);
                selectTextView.setText(getString(R.string.setting_index_3_2));
                TextView selectContentTextView = convertView.findViewById(R.id.row_setting_content_label);
                selectContentTextView.setText(getString(R.string.setting_index_3_2_content));
            }
            if(position == 10){
                convertView = layoutInflater.inflate(R.layout.setting_index_row, parent, false);
                TextView selectTextView = convertView.findViewById(R.id.row_select_label);
                selectTextView.setText(getString(R.string.setting_index_4));
            }
            if(position == 11){
                convertView = layoutInflater.inflate(R.layout.setting_x_sp_row, parent, false);
                // The percentage uses integer division and truncates; for example, 37 tried of 120
                // gives 3700/120 = 30. getQuestionCount() must be nonzero, or the division throws.
                // Passing true to getTryQuesCount fills row 11, and false fills row 12.
                String message = getString(R.string.pref_total_rate_msg, getString(R.string.style_x_name),
                        qm.getTryQuesCount(true)*100/qm.getQuestionCount(), qm.getTryQuesCount(true), qm.getQuestionCount());
                TextView selectTextView = convertView.findViewById(R.id.row_select_label);
                selectTextView.setText(message);
            }
            if(position == 12){
                convertView = layoutInflater.inflate(R.layout.setting_x_sp_row, parent, false);
                String message = getString(R.string.pref_total_rate_msg, getString(R.string.style_sx_name),
                        qm.getTryQuesCount(false)*100/qm.getQuestionCount(), qm.getTryQuesCount(false), qm.getQuestionCount());
                TextView selectTextView = convertView.findViewById(R.id.row_select_label);
                selectTextView.setText(message);
            }

            // Every position from 0 to 12 sets convertView above, so a new row is always returned.
            return convertView;
        }

    }
}
