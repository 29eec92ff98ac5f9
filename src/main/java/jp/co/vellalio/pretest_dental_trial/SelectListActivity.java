/*
 * Shows a single-choice list whose labels and matching values come in the starting intent, and
 * hands the chosen value back to the caller. A disabled header row with the title sits at position
 * 0, so each list position is one more than its array index. Tapping a row stores its value and
 * redraws with that row bold and checked; the screen stays open. The back button and system back
 * both go through finishWithIntent, which returns both arrays and the current value with
 * RESULT_FIRST_USER.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SelectListActivity extends AppCompatActivity {
    private static final String LOG_TAG = "SelectListActivity";

    private ListView listView;
    private SelectListAdapter selectListAdapter;

    /**
     * Display labels and the values they stand for, index-aligned; value_array needs at least as
     * many entries as select_array.
     */
    private String[] select_array;
    private String[] value_array;

    /**
     * Value of the chosen row, starting with the value passed in. If it matches no entry, no row
     * is marked.
     */
    private String select_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectlist);

        // Intentからのデータ取得
        Intent starterIntent = getIntent();
        String title = starterIntent.getStringExtra("title");
        select_array = starterIntent.getStringArrayExtra("select_array");
        value_array = starterIntent.getStringArrayExtra("value_array");
        select_value = starterIntent.getStringExtra("select_value");

        final TextView bar_title = findViewById(R.id.bar_title);
        bar_title.setText(title);

        listView = findViewById(R.id.selectListView);
        selectListAdapter = new SelectListAdapter(SelectListActivity.this,title,select_array,value_array,select_value);
        listView.setAdapter(selectListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the disabled header, so positions here start at 1; e.g. position 2
                // picks value_array[1].
                select_value = value_array[position-1];
                selectListAdapter.update_select_value(select_value);
            }
        });

        final View backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithIntent();
            }
        });
    }

    //BackButtonをタップした際のイベント
    @Override
    public void onBackPressed() {
        // super is not called. finishWithIntent sets the result and finishes, so system back also
        // returns the chosen value.
        finishWithIntent();
    }

    //終了前のIntent処理
    private void finishWithIntent(){
        Intent intent = new Intent();
        intent.putExtra("select_array",select_array);
        intent.putExtra("value_array",value_array);
        intent.putExtra("select_value",select_value);
        // The result is set before finish so the caller receives it.
        setResult(RESULT_FIRST_USER, intent);
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * Static, so it holds no reference to the activity. Its own select_value is kept in step
     * through update_select_value.
     */
    private static class SelectListAdapter extends BaseAdapter {
        private final LayoutInflater layoutInflater;
        private final String title;
        private final String[] select_array;
        private final String[] value_array;
        private String select_value;

        public SelectListAdapter(Context _context,String _title,String[] _select_array,String []_value_array,String _select_value) {
            layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            title = _title;
            select_array = _select_array;
            value_array = _value_array;
            select_value = _select_value;
        }

        public void update_select_value(String _select_value){
            select_value = _select_value;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One extra row for the title header; e.g. three labels give four rows.
            return select_array.length+1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling the header makes it ignore taps, so the click handler never sees position
            // 0.
            if(position == 0){
                return false;
            }
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored, since the header
            // and choice rows use different layouts.
            View row_view = null;

            if(position == 0){
                // セル内容とレイアウトを、関連づける
                row_view = layoutInflater.inflate(R.layout.setting_index_row, parent, false);
                ((TextView) row_view.findViewById(R.id.row_select_label)).setText(title);
            }else{
                // セル内容とレイアウトを、関連づける
                row_view = layoutInflater.inflate(R.layout.select_row, parent, false);

                ((TextView) row_view.findViewById(R.id.row_select_label)).setText(select_array[position-1]);

                // Compares values, not labels. The match gets bold text and a visible check; other
                // rows get normal text and an invisible check that still keeps its space.
                if(value_array[position-1].equals(select_value)){
                    ((TextView) row_view.findViewById(R.id.row_select_label)).setTypeface(Typeface.DEFAULT_BOLD);
                    row_view.findViewById(R.id.checkImageView).setVisibility(View.VISIBLE);
                }else{
                    ((TextView) row_view.findViewById(R.id.row_select_label)).setTypeface(Typeface.DEFAULT);
                    row_view.findViewById(R.id.checkImageView).setVisibility(View.INVISIBLE);
                }
            }

            return row_view;
        }
    }
}
