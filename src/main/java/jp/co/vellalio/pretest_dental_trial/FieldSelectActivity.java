/*
 * Lets the user tick any number of fields in a list and starts a field test with them. Names and
 * explanations come from two resource arrays read by index, and check_list holds one flag per
 * name. Row taps and the invert button change those flags and refresh the adapter, which draws
 * each row from these lists. The select button collects the ticked names in list order and passes
 * them to ExplainModeActivity as TEST_FIELDS, or shows a dialog when none is ticked.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class FieldSelectActivity extends AppCompatActivity {
	private static final String LOG_TAG = "FieldSelectActivity";

	private String [] field_name_array;
	/**
	 * Read with the same index as field_name_array, so it needs at least as many entries.
	 */
	private String [] field_explain_array;
	private QuestionManager qm;
	/**
	 * Same length and order as field_name_array, and all false at the start. The adapter reads it
	 * to choose each row's image.
	 */
	private ArrayList<Boolean> check_list;
	/**
	 * Decoded once and shared by every row, so getView does not decode per call.
	 */
	private Bitmap check_image;
	private Bitmap uncheck_image;
	private SelectfieldAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fieldselect);
		qm = ((MyApplication)getApplication()).getQuestionManager();
		field_name_array = getResources().getStringArray(R.array.Field_array);
		field_explain_array = getResources().getStringArray(R.array.Field_Explain_Array);
		check_list = new ArrayList<Boolean>(field_name_array.length);
		for (int i = 0; i < field_name_array.length; i++) {
			check_list.add(i,false);
		}
		check_image = BitmapFactory.decodeResource(getResources(), R.drawable.check);
		uncheck_image = BitmapFactory.decodeResource(getResources(), R.drawable.uncheck);
		
		ListView lv = findViewById(R.id.field_listview);
		lv.setItemsCanFocus(true);
		lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
		adapter = new SelectfieldAdapter(this);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// Flips only the tapped row's flag. notifyDataSetChanged then redraws the rows so
				// each image matches its flag.
				check_list.set(position, ! check_list.get(position));
				adapter.notifyDataSetChanged();
			}
		});
		
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		findViewById(R.id.field_reverse_check_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				for (int i = 0; i < field_name_array.length; i++) {
					// Inverts every flag rather than ticking all. With fields 1 and 3 ticked out
					// of 4, fields 2 and 4 end up ticked.
					check_list.set(i, ! check_list.get(i));
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		findViewById(R.id.field_select_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ArrayList<String> field_names = new ArrayList<String>();
				field_names.clear();
				// Walks check_list in order, so the collected names keep the list's order.
				for (int i = 0; i < check_list.size(); i++) {
					if (check_list.get(i)) {
						field_names.add(field_name_array[i]);
					}
				}
				// Passes the title, explanation text, TEST_FIELDS code and names that
				// ExplainModeActivity reads from its extras.
				if (field_names.size() > 0) {
					 Intent intent = new Intent(getApplicationContext(), ExplainModeActivity.class);
					 intent.putExtra("test_name", getString(R.string.btn_fields));
					 intent.putExtra("explain", getString(R.string.Explain_test_of_fields));
					 intent.putExtra("flag", DefValue.TEST_MODE.TEST_FIELDS);
					 intent.putStringArrayListExtra("field_names", field_names);
					 startActivity(intent);
					 overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else {
					new AlertDialog.Builder(FieldSelectActivity.this).
							setTitle(getString(R.string.fieldselect_activity_no_select_dialog_title)).
							setMessage(getString(R.string.fieldselect_activity_no_select_dialog_msg)).
							setPositiveButton(getString(R.string.Dialog_ok), null).
							show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_right);
	}
	
	public class SelectfieldAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public SelectfieldAdapter(Context context) {
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return field_name_array.length;
		}

		@Override
		public Object getItem(int arg0) {
			// Rows are known by position alone: the click listener and getView use the position,
			// not getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row is
			// built fresh from the lists.
			convertView = inflater.inflate(R.layout.rowfield, null);
			
			TextView field_name_tv = convertView.findViewById(R.id.field_name);
			field_name_tv.setPadding(10, 0, 5, 0);
			field_name_tv.setText(field_name_array[position]);
			
			TextView field_explain_tv = convertView.findViewById(R.id.field_explain);
			field_explain_tv.setPadding(5, 0, 20, 0);
			field_explain_tv.setText(field_explain_array[position]);
			
			ImageView check_iv = convertView.findViewById(R.id.field_check_img);
			if (check_list.get(position)) {
				check_iv.setImageBitmap(check_image);
			} else {
				check_iv.setImageBitmap(uncheck_image);
			}
			return convertView;
		}
	}
}
