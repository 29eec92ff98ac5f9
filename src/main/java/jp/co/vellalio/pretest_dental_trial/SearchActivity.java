/*
 * Runs a keyword search over questions and lists the hits, one row per question number held in
 * search_list, with index-aligned arrays for each row's check state and its fetched rate. The list
 * starts empty and is filled when the keyboard's search action is used. Sorting, the ascending
 * toggle and bookmarking all go through updateSearchList, which swaps the list and resets both
 * arrays, so checks and fetched rates are cleared each time. The adapter reads these shared fields
 * on every draw. When networking is enabled it requests each row's rate and redraws when the
 * answer arrives. Tapping a row opens that question in search mode, and checked rows can be
 * bookmarked together.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {
    private static final String LOG_TAG = "SearchActivity";

    /**
     * Managers taken from the application object in onCreate; they are not set before that.
     */
    private SettingManager sm;
    private BookMarkManager bm;
    private QuestionManager qm;

    /**
     * Decoded once in onCreate and shared by every row's check button, so rows do not decode
     * images on each draw.
     */
    private Bitmap check_image;
    private Bitmap uncheck_image;

    /**
     * Question numbers shown by the list, in display order; index i here, in checkList and in
     * genrateList all refer to the same row.
     */
    private ArrayList<Integer> search_list = new ArrayList<>();

    private SearchListAdapter adapter;

    /**
     * checkList[i] says whether row i is checked for bookmarking; updateSearchList rebuilds it
     * with every entry false.
     */
    private boolean [] checkList;
    /**
     * Read only in onCreate. It chooses which network query and which try/right counts the rows
     * use, so a settings change is seen only when the activity is created again.
     */
    private boolean select_count_flag;

    /**
     * Per-row rate from the network: -100 until an answer is stored, -1 shows the no-rate message,
     * 0 or more is shown as the rate, and any other negative value shows nothing.
     */
    private int [] genrateList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        sm = ((MyApplication)getApplication()).getSettingManager();
        bm = ((MyApplication)getApplication()).getBookmarkManeger();
        qm = ((MyApplication)getApplication()).getQuestionManager();

        select_count_flag = sm.getSelectCountflag();

        //リストを初期化
        updateSearchList(search_list);

        //checkマークとcheckなしのマークを読み込む
        check_image = BitmapFactory.decodeResource(getResources(), R.drawable.check);
        uncheck_image = BitmapFactory.decodeResource(getResources(), R.drawable.uncheck);

        final String [] sort_st_array = getResources().getStringArray(R.array.Search_Sort_Array);
        final Button sort_btn = findViewById(R.id.sortBtn);
        // The label is the sort-mode name indexed by the stored sort way, so Search_Sort_Array
        // needs an entry for every value getSearchSortWay returns.
        sort_btn.setText(sort_st_array[sm.getSearchSortWay()]);

        final ListView listView = findViewById(R.id.search_listview);
        listView.setItemsCanFocus(true); // リスト項目をフォーカスする
        listView.setFastScrollEnabled(true); // ファストスクロールを有効
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE); // 選択を無効
        adapter = new SearchListAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyLog.out(LOG_TAG, "Tap ListItem : "+ position);
                MyLog.out(LOG_TAG, "ques_num : "+search_list.get(position));
                //Intent設定
                Intent intent = new Intent(getApplicationContext(), BookMarkSearchQuestionActivity.class);
                // Passes the question number, not the row position, so the opened screen does not
                // depend on this list's order.
                intent.putExtra("QUES_NUM",search_list.get(position));
                //検索モード
                intent.putExtra("MODE",DefValue.QUES_DISP_MODE.SEARCH);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

        final Button backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden onBackPressed so the slide-out animation plays.
                onBackPressed();
            }
        });

        final Button sortButton = findViewById(R.id.sortBtn);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances to the next sort mode in settings, relabels the button, then re-sorts
                // the current hits. Because positions change, updateSearchList resets all checks
                // and fetched rates.
                sm.setNextSearchSortWay();
                final String [] sort_st_array = getResources().getStringArray(R.array.Search_Sort_Array);
                final Button sort_btn = findViewById(R.id.sortBtn);
                sort_btn.setText(sort_st_array[sm.getSearchSortWay()]);
                updateSearchList(qm.reSortSearchList(search_list));
            }
        });

        final Button selectAllButton = findViewById(R.id.search_allselect_btn);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks every current row. The redraw is needed because rows read checkList only
                // in getView.
                for(int i=0;i<checkList.length;i++){
                    checkList[i] = true;
                }
                adapter.notifyDataSetChanged();
            }
        });

        final Button unSelectAllButton = findViewById(R.id.search_unselect_btn);
        unSelectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0;i<checkList.length;i++){
                    checkList[i] = false;
                }
                adapter.notifyDataSetChanged();
            }
        });

        final Button ascButton = findViewById(R.id.search_asc_btn);
        ascButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips ascending/descending in settings and re-sorts; as with the sort button,
                // checks and rates are reset.
                sm.changeSearchSortAsc();
                updateSearchList(qm.reSortSearchList(search_list));
            }
        });

        final AppCompatImageButton setBookMarkBtn = findViewById(R.id.search_bookmark_btn);
        setBookMarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the question numbers of checked rows; e.g. checks [true,false,true]
                // over [12,34,56] give [12,56].
                final ArrayList<Integer> bookmark_list = new ArrayList<>();
                for(int i=0;i<checkList.length;i++){
                    if(checkList[i]){
                        bookmark_list.add(search_list.get(i));
                    }
                }
                // With at least one check, a yes/no dialog shows the count. With none, a notice is
                // shown and nothing is bookmarked.
                if(bookmark_list.size() > 0) {
                    //QuestionObjectをBookarkに入れる
                    new AlertDialog.Builder(SearchActivity.this)
                            .setTitle(getString(R.string.search_dialog_title))
                            .setMessage(getString(R.string.search_dialog_nofify_msg,bookmark_list.size()))
                            .setPositiveButton(getString(R.string.alert_dialog_yes),new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Bookmarks each checked question, then rebuilds the arrays
                                    // over the same list. This clears every check and puts every
                                    // rate back to -100, so the rates are requested again when
                                    // networking is on.
                                    for(Integer b_id : bookmark_list){
                                        bm.setBookMark(b_id);
                                    }
                                    updateSearchList(search_list);
                                    new AlertDialog.Builder(SearchActivity.this)
                                            .setTitle(getString(R.string.search_dialog_title))
                                            .setMessage(getString(R.string.search_dialog_bookamrk_add_msg))
                                            .setPositiveButton(getString(R.string.Dialog_ok),null)
                                            .show();
                                }
                            })
                            .setNegativeButton(getString(R.string.alert_dialog_no),null)
                            .show();
                }else{
                    new AlertDialog.Builder(SearchActivity.this)
                            .setTitle(getString(R.string.search_dialog_title))
                            .setMessage(getString(R.string.search_dialog_nocheck_msg))
                            .setPositiveButton(getString(R.string.Dialog_ok),null)
                            .show();
                }
            }
        });

        AppCompatEditText editText = findViewById(R.id.keyword_box);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //ENTERキー処理
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    MyLog.out(LOG_TAG, "Tap search btn : "+v.getText());
                    //キーボードを消す
                    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    //入力文字をSplitする
                    String [] key_array = CommonFunction.KeyStringToArray(v.getText().toString());
                    //キーワードで検索
                    updateSearchList(qm.getKeywordSearchList(key_array));
                    // Set after search_list has been replaced, so the title shows the new hit
                    // count.
                    final AppCompatTextView tTextView = findViewById(R.id.bar_title);
                    tTextView.setText(getString(R.string.search_activity_result_title,search_list.size()));
                    // Returning true consumes the search action; other actions return false and
                    // keep their default handling.
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Replaces the shared list and rebuilds checkList and genrateList at its size so all three
     * stay index-aligned. In onCreate the adapter is still null, so no redraw is attempted there.
     */
    private void updateSearchList(ArrayList<Integer> _search_list){
        //search_listを更新
        search_list = _search_list;
        //checkListを再度生成
        checkList = new boolean[search_list.size()];
        //genrateListを再度生成
        genrateList = new int[search_list.size()];
        // Each slot gets -100, the value getView checks before requesting a rate. A new boolean
        // array already starts false.
        for(int i=0;i<search_list.size();i++){
            genrateList[i] = -100;
            checkList[i] = false;
        }
        if(adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default handling finishes the screen, plays only an exit slide.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * Holds no data of its own and reads the activity's fields. Every change goes through those
     * fields, followed by notifyDataSetChanged.
     */
    private class SearchListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context _context;

        public SearchListAdapter(Context context) {
            _context = context;
            inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override public int getCount() {
            return search_list.size();
        }
        /**
         * No item objects or ids are provided; the click handler uses the position to index
         * search_list.
         */
        @Override public Object getItem(int position) {
            return null;
        }
        @Override public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            // Row views are recycled, so every widget below is set on every call, including the
            // background and the check listener. Otherwise a row could keep a previous row's
            // state.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.rowsearch, null);
            }

            // Looks up the question by the number at this position on every call; nothing from an
            // earlier bind is kept.
            Question question = qm.getQuestion(search_list.get(position));

            if(sm.getEnableNetwork()) {
                NetWorkManager nwm = new NetWorkManager(SearchActivity.this);
                // A request is issued only for a row still at -100. The result is written by
                // position into the array of the list that asked, so a late answer of a replaced
                // list shows nowhere. The refresh is posted through a handler created here on the
                // UI thread, so notifyDataSetChanged runs on that thread.
                if(genrateList[position] == -100){
                    final Handler handler = new Handler();
                    final int[] asked_genrateList = genrateList;
                    // Uses the query that matches select_count_flag, the same flag that picks the
                    // counts used further down.
                    if(select_count_flag) {
                        nwm.getquesinf_x(question.getNum(), position, new NetWorkListener() {
                            @Override
                            public void getFinished(String _getline, int _item_c, final int _position) {
                                if (genrateList != null) {
                                    asked_genrateList[_position] = NetWorkManager.getquesinf_to_rate(_getline);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }

                            // Errors are ignored, so the row stays at -100 and its rate text stays
                            // empty.
                            @Override
                            public void getError() {

                            }
                        });
                    }else{
                        nwm.getquesinf_sx(question.getNum(), position, new NetWorkListener() {
                            @Override
                            public void getFinished(String _getline, int _item_c, final int _position) {
                                if (genrateList != null) {
                                    asked_genrateList[_position] = NetWorkManager.getquesinf_to_rate(_getline);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void getError() {

                            }
                        });
                    }
                }
            }

            final AppCompatTextView fieldTextView = view.findViewById(R.id.search_field);
            fieldTextView.setText(question.getKind()+" "+question.getField());

            final AppCompatTextView questTextView = view.findViewById(R.id.search_ques);
            // Question text has HTML tags stripped before display.
            questTextView.setText(CommonFunction.HtmlTagRemover(question.getQuesSt()));

            final AppCompatTextView quescodeTextView = view.findViewById(R.id.search_ques_code);
            // Pads the question number with zeros to six digits, e.g. 123 becomes "QC[000123] ".
            quescodeTextView.setText(String.format("QC[%1$06d] ",question.getNum()));

            final AppCompatTextView genrateTextView = view.findViewById(R.id.search_gen_rate);
            // Prefix naming the counting mode, matching the query chosen by select_count_flag.
            String result_name = "";
            if(select_count_flag){
                result_name = getString(R.string.result_style_x_name);
            }else {
                result_name = getString(R.string.result_style_sx_name);
            }

            // -100, the value of a row with no answer yet, falls through to the last branch and
            // clears the text.
            if(genrateList[position] == -1){
                genrateTextView.setText(result_name+" "+getString(R.string.result_no_gen_rate_msg));
            }else if(genrateList[position] >= 0){
                genrateTextView.setText(result_name+" "+getString(R.string.result_gen_rate_msg,genrateList[position]));
            }else{
                genrateTextView.setText("");
            }

            // Stays -1 for a question never tried under the current counting mode; the rate text
            // below shows this as a new question.
            int rate = -1;

            final LinearLayout tLayout = view.findViewById(R.id.searchrow_root);
            // White is set first so that a recycled, colored row loses its color when this
            // question has no tries.
            tLayout.setBackgroundColor(getColor(R.color.white));
            if(question.getTryCount(select_count_flag) > 0 ){
                // Integer percent correct, e.g. 7 right of 9 tries gives 700 / 9 = 77. Multiplying
                // first avoids 7 / 9 truncating to 0.
                rate = 100 * question.getRightCount(select_count_flag) / question.getTryCount(select_count_flag);
                // Blue_rate is tested before Red_rate: a rate at or above Blue_rate is blue, at or
                // above Red_rate is yellow, and anything lower is red.
                if(getResources().getInteger(R.integer.Blue_rate) <= rate) {
                    tLayout.setBackgroundColor(getColor(R.color.B_Color_C));
                }else if(getResources().getInteger(R.integer.Red_rate) <= rate){
                    tLayout.setBackgroundColor(getColor(R.color.Y_Color_C));
                }else {
                    tLayout.setBackgroundColor(getColor(R.color.R_Color_C));
                }
            }

            //Set Rate
            final TextView rateTextView = view.findViewById(R.id.search_rate);
            if(rate < 0){
                rateTextView.setText(_context.getString(R.string.result_newques_msg));
            }else if(select_count_flag){
                // The template takes the rate and a word naming the counting mode.
                rateTextView.setText(_context.getString(R.string.bookmark_row_rate,rate,_context.getString(R.string.result_x_msg)));
            }else {
                rateTextView.setText(_context.getString(R.string.bookmark_row_rate,rate,_context.getString(R.string.result_super_x_msg)));
            }

            //カスタムボタンを設定
            final AppCompatImageButton checkButton = view.findViewById(R.id.search_check_button);
            // The image comes from checkList because a recycled view may still show the previous
            // row's image.
            if(checkList[position]){
                checkButton.setImageBitmap(check_image);
            }else{
                checkButton.setImageBitmap(uncheck_image);
            }

            //Imageボタン リスナー
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyLog.out(LOG_TAG, "Tap ChekButton :"+position);
                    // Uses the position captured by this bind, so a recycled view toggles the row
                    // it now shows. The redraw updates the image, which is read only in getView.
                    checkList[position] = !checkList[position];
                    adapter.notifyDataSetChanged();
                }
            });

            return view;
        }
    }
}
