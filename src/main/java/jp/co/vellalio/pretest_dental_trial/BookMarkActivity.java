/*
 * Shows the saved bookmarks as a list of question rows, where the user can sort them, check and
 * bulk-delete them, or open a question. updateBookMarkList reloads the question numbers from
 * BookMarkManager. It also rebuilds checkList and genrateList, which run parallel to bookmark_list
 * and share its positions, and the adapter reads all three in getView. In network mode, getView
 * requests a row's overall correct rate while that row's slot is still unfetched, stores the reply
 * in genrateList, and refreshes the list through a Handler. The sort, ascending and delete actions
 * each end by calling updateBookMarkList, which also clears every check.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BookMarkActivity extends AppCompatActivity {
    private static final String LOG_TAG = "BookMarkActivity";
    /**
     * Question numbers in display order, as sorted through BookMarkManager. Entry i here belongs
     * to the same row as checkList[i] and genrateList[i].
     */
    private ArrayList<Integer> bookmark_list = new ArrayList<>();
    private SettingManager sm;
    private BookMarkManager bm;
    private QuestionManager qm;
    /**
     * Read once in onCreate. It picks which network request, which try and right counts, and which
     * rate labels every row uses.
     */
    private boolean select_count_flag;
    /**
     * Overall correct rate per row: -100 means not fetched yet, -1 means no data, and 0 or more is
     * a percentage. Each reload replaces this with a new array.
     */
    private int[] genrateList;
    private BookmarkListAdapter adapter;
    /**
     * Checked state per row, set back to all false on every reload.
     */
    private boolean checkList[];

    /**
     * Decoded once and shared by the check button of every row.
     */
    private Bitmap check_image;
    private Bitmap uncheck_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //super.onCreate();の後にsetContentViewを実行
        super.onCreate(savedInstanceState);
        // The layout must be set before updateBookMarkList runs, because that method writes the
        // title view found by id.
        setContentView(R.layout.activity_bookmark);

        //モデルクラス設定
        sm = ((MyApplication) getApplication()).getSettingManager();
        bm = ((MyApplication) getApplication()).getBookmarkManeger();
        qm = ((MyApplication) getApplication()).getQuestionManager();

        //設定
        select_count_flag = sm.getSelectCountflag();

        //ブックマークリスト
        updateBookMarkList();

        check_image = BitmapFactory.decodeResource(getResources(), R.drawable.check);
        uncheck_image = BitmapFactory.decodeResource(getResources(), R.drawable.uncheck);

        //リストボタン設定
        String[] sortmode_array;
        // The current sort way from SettingManager is used directly as an index into the label
        // array, so it has to stay within the array's length.
        sortmode_array = getResources().getStringArray(R.array.Bookmark_Sort_Array);
        ((Button) findViewById(R.id.sortBtn)).setText(sortmode_array[sm.getBookMarkSortWay()]);

        //ListView設定
        final ListView listView = findViewById(R.id.bookmark_listview);
        // Lets child views of a row, such as the check button, take focus and handle their own
        // taps, separately from the row click.
        listView.setItemsCanFocus(true);
        listView.setFastScrollEnabled(true);
        // Checking is done through each row's own button, so the list's own choice mode is turned
        // off.
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        // BaseAdapter を継承したadapterのインスタンスを生成
        adapter = new BookmarkListAdapter(this);
        // ListViewにadapterをセット
        listView.setAdapter(adapter);

        // リストがクリックされた時の処理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                MyLog.out(LOG_TAG, "Tap ListItem : " + position);
                MyLog.out(LOG_TAG, "ques_num : " + String.valueOf(bookmark_list.get(position)));

                Intent intent = new Intent(getApplicationContext(), BookMarkSearchQuestionActivity.class);
                // Passes the tapped row's question number, not its position, together with the
                // bookmark display mode.
                intent.putExtra("QUES_NUM", bookmark_list.get(position));
                intent.putExtra("MODE", DefValue.QUES_DISP_MODE.BOOKMARK);

                startActivity(intent);
                // The new screen slides in from the right; onBackPressed slides it back out to the
                // right.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });


        /************************************
         *** ボタンイベント
         ************************************/

        //戻るボタン
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //ソートボタン
        findViewById(R.id.sortBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances the stored sort way, relabels the button, then reloads so the list
                // follows the new order. The reload also clears any checks.
                sm.setNextBookMarkSortWay();
                String[] sortmode_array = getResources().getStringArray(R.array.Bookmark_Sort_Array);
                ((Button)findViewById(R.id.sortBtn)).setText(sortmode_array[sm.getBookMarkSortWay()]);
                updateBookMarkList();
            }
        });

        //全選択ボタン
        findViewById(R.id.bookmark_allselect_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i = 0; i < checkList.length; i++){
                    // Only the state array changes here; notifyDataSetChanged redraws the rows so
                    // their check images follow.
                    checkList[i] = true;
                }
                adapter.notifyDataSetChanged();
            }
        });

        //選択解除ボタン
        findViewById(R.id.bookmark_unselect_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i = 0; i < checkList.length; i++){
                    checkList[i] = false;
                }
                adapter.notifyDataSetChanged();
            }
        });

        //削除ボタン
        findViewById(R.id.bookmark_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the question numbers of the checked rows rather than their positions,
                // because positions shift once the list reloads.
                final ArrayList<Integer> del_list = new ArrayList<>();
                for(int i = 0; i < checkList.length; i++){
                    if(checkList[i]){
                        del_list.add(bookmark_list.get(i));
                    }
                }
                // With nothing checked, only a notice is shown. Otherwise the user must confirm,
                // and the dialog message includes the count.
                if(del_list.size() > 0) {
                    new AlertDialog.Builder(BookMarkActivity.this)
                            .setTitle(getString(R.string.bookmark_del_dialog_title))
                            .setMessage(getString(R.string.bookmark_del_dialog_nofify_msg, del_list.size()))
                            .setPositiveButton(getString(R.string.alert_dialog_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    for (int ques_num : del_list) {
                                        // Each removal is committed on its own by BookMarkManager.
                                        bm.delBookMark(ques_num);
                                    }
                                    // Reloads before the done dialog, so the list and title count
                                    // already reflect the deletion. For example, with 5 bookmarks
                                    // and 2 checked, the title shows 3.
                                    updateBookMarkList();
                                    new AlertDialog.Builder(BookMarkActivity.this)
                                            .setTitle(getString(R.string.bookmark_del_dialog_title))
                                            .setMessage(getString(R.string.bookmark_del_dialog_delete_msg))
                                            .setPositiveButton(getString(R.string.Dialog_ok), null)
                                            .show();
                                }
                            })
                            .setNegativeButton(getString(R.string.alert_dialog_no), null)
                            .show();
                }else{
                    new AlertDialog.Builder(BookMarkActivity.this)
                            .setTitle(getString(R.string.bookmark_del_dialog_title))
                            .setMessage(getString(R.string.bookmark_del_dialog_nocheck_msg))
                            .setPositiveButton(getString(R.string.Dialog_ok), null)
                            .show();
                }
            }
        });

        //AZ_ASCボタン
        findViewById(R.id.bookmark_asc_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the ascending setting, then reloads so the list shows the new direction.
                sm.changeBookMarkSortAsc();
                updateBookMarkList();
            }
        });
    }

    /**
     * Fetches a freshly sorted list and replaces both per-row arrays at its size. Replacing
     * genrateList sends every row back to the unfetched state. The first call comes from onCreate
     * before the adapter exists, which is why the refresh is guarded.
     */
    private void updateBookMarkList(){
        bookmark_list = bm.getBookMarkList();
        checkList = new boolean[bookmark_list.size()];
        genrateList = new int[bookmark_list.size()];
        for(int i = 0; i < bookmark_list.size(); i++){
            // -100 marks the slot as not fetched, so getView will request the rate for this row.
            genrateList[i] = -100;
            checkList[i] = false;
        }
        ((AppCompatTextView) findViewById(R.id.bar_title)).setText(getString(R.string.bookmark_activity_title, bookmark_list.size()));
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * BaseAdapterを継承したカスタムアダプタークラス
     * ListViewに表示させるレイアウトにデータを入れ込むクラス
     */
    private class BookmarkListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context _context;
        /**
         * The context is kept for string lookups in getView.
         */
        public BookmarkListAdapter(Context context){
            // 保持
            this._context = context;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * リストビューの項目数を返す
         * @return　リストビューの項目数
         */
        @Override
        public int getCount(){
            // bookmark_list is reassigned on every reload, so the count is read from it each time
            // rather than stored.
            return bookmark_list.size();
        }

        /**
         * 指定した行のオブジェクト返す
         * @param position　データセット内のposition
         * @return 常にnull
         */
        @Override
        public Object getItem(int position){
            //実装は省略
            return null;
        }

        /**
         * 指定した行のIDを取得
         * @param position　データセット内のposition
         * @return 常に0
         */
        @Override
        public long getItemId(final int position){
            //実装は省略
            return 0;
        }

        /**
         * ListViewに1行分のレイアウトを設定・データの挿入を行う
         * @param position　データセット内のposition
         * @param convertView 表示用のView
         * @param parent このViewが追加されるparent
         * @return rowbookmark を inflate したレイアウト
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given. Every text, colour and image below is set
            // on each call, so nothing carries over from the row the view showed before.
            View v = convertView;
            if (v == null) {
                v = inflater.inflate( R.layout.rowbookmark, null );
            }

            //リスト行の品目の情報を取得
            Question row = qm.getQuestion(bookmark_list.get(position));

            //ネットワークモード
            //ネットワークから全体正答率を未取得の行のみ取得
            if(sm.getEnableNetwork()){
                NetWorkManager nm = new NetWorkManager(BookMarkActivity.this);
                // A request is made only while this row's slot is still -100.
                if(genrateList[position] == -100) {
                    // Created inside getView, so posted work runs on the thread that draws the
                    // list.
                    final Handler handler = new Handler();
                    final int[] asked_genrateList = genrateList;
                    if (select_count_flag) {
                        NetWorkListener nwListener = new NetWorkListener() {
                            @Override
                            public void getFinished(String result, int count, int _position) {
                                if (genrateList != null) {
                                    // _position is the one passed with the request, so the rate goes
                                    // into the slot of the row that asked for it, in the list that
                                    // asked.
                                    asked_genrateList[_position] = NetWorkManager.getquesinf_to_rate(result);
                                    // The redraw is posted to the handler, so it runs on the
                                    // thread that created the handler rather than on the thread
                                    // that delivers the callback.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }

                            }

                            // An error writes nothing, so the slot stays -100 and the rate is
                            // requested again the next time this row is drawn.
                            @Override
                            public void getError() {
                            }
                        };

                        // Sends the question number along with the row position, which comes back
                        // as _position in the callback.
                        nm.getquesinf_x(row.getNum(), position, nwListener);
                    } else {
                        NetWorkListener nwListener = new NetWorkListener() {
                            @Override
                            public void getFinished(String result, int count, int _position) {
                                if (genrateList != null) {
                                    asked_genrateList[_position] = NetWorkManager.getquesinf_to_rate(result);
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
                        };

                        // Same request as the other branch, but uses the sx variant, matching
                        // select_count_flag being false.
                        nm.getquesinf_sx(row.getNum(), position, nwListener);
                    }
                }
            }

            //登録日TextView
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd a hh:mm");
            ((AppCompatTextView) v.findViewById(R.id.bookmark_datetime)).setText(sdf.format(bm.getBookMarkDate(row.getNum())));

            //問題分野TextView(2列構成)
            ((AppCompatTextView) v.findViewById(R.id.bookmark_field)).setText(row.getKind() + " " + row.getField());

            //問題文Textview
            ((AppCompatTextView) v.findViewById(R.id.bookmark_ques)).setText(CommonFunction.HtmlTagRemover(row.getQuesSt()));

            //全体正答率TextView(-1:データなし, -100:未取得)
            final AppCompatTextView genRateTextView = v.findViewById(R.id.bookmark_gen_rate);
            // The label names the same counting style that is used for the rate request and the
            // row counts.
            String result_name;
            if (select_count_flag) {
                result_name = getString(R.string.result_style_x_name);
            } else {
                result_name = getString(R.string.result_style_sx_name);
            }

            // -1 shows the no-data message, 0 or more shows the percentage, and -100 (still
            // waiting) leaves the text blank.
            if(genrateList[position] == -1){
                genRateTextView.setText(result_name + " " + getString(R.string.result_no_gen_rate_msg));
            }else if(genrateList[position] >= 0){
                genRateTextView.setText(result_name + " " + getString(R.string.result_gen_rate_msg, genrateList[position]));
            }else{
                genRateTextView.setText("");
            }

            //解答率ViewGroup背景色
            int rate;
            LinearLayout rl = v.findViewById(R.id.bookmarkrow_root);
            // Resets the background to white first, so untried questions stay white even on a
            // recycled view.
            rl.setBackgroundColor(getColor(R.color.white));
            if (row.getTryCount(select_count_flag) > 0) {
                // Integer division truncates the percentage: 2 right out of 3 tries gives 200 / 3
                // = 66. The first check is Blue_rate, then Red_rate; a rate at or above Blue_rate
                // gets B_Color_C, one at or above Red_rate gets Y_Color_C, and anything lower gets
                // R_Color_C.
                rate = row.getRightCount(select_count_flag) * 100 / row.getTryCount(select_count_flag);
                if(getResources().getInteger(R.integer.Blue_rate) <= rate){
                    rl.setBackgroundColor(getColor(R.color.B_Color_C));
                }else if (getResources().getInteger(R.integer.Red_rate) <= rate ) {
                    rl.setBackgroundColor(getColor(R.color.Y_Color_C));
                } else {
                    rl.setBackgroundColor(getColor(R.color.R_Color_C));
                }

            } else {
                // -1 marks a question with no tries, so the text below shows the new-question
                // message.
                rate = -1;
            }

            //解答率Textview
            TextView rateTextview = v.findViewById(R.id.bookmark_rate);
            if (rate < 0) {
                //0問の場合
                rateTextview.setText(_context.getString(R.string.result_newques_msg));
            } else {
                if (select_count_flag) {
                    rateTextview.setText(_context.getString(R.string.bookmark_row_rate,
                            rate, _context.getString(R.string.result_x_msg)));
                } else {
                    rateTextview.setText(_context.getString(R.string.bookmark_row_rate,
                            rate, _context.getString(R.string.result_super_x_msg)));
                }
            }

            //チェックボタン
            AppCompatImageButton checkBtn = v.findViewById(R.id.bookmark_check_button);
            if(checkList[position]){
                checkBtn.setImageBitmap(check_image);
            }else{
                checkBtn.setImageBitmap(uncheck_image);
            }
            checkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyLog.out(LOG_TAG, "Tap ChekButton :" + position);
                    // position is the final value from this getView call, so the tap toggles this
                    // row's slot. The redraw then swaps the image.
                    checkList[position] = !checkList[position];
                    adapter.notifyDataSetChanged();
                }
            });
            return v;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays only an exit animation, sliding this screen out to the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }
}
