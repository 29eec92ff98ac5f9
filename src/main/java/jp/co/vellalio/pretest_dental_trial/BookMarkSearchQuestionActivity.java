/*
 * Shows one question picked by number from the launching intent, lets the user mark any of five
 * choices, grades the marks against each choice's right flag and then reveals the explanation. The
 * screen is a ViewFlipper with three children in order (question text, question picture,
 * explanation), and every page button moves between them with showNext/showPrevious and records
 * the page through setPage. onCreate briefly flips to the picture page so the image view can be
 * measured in a global layout listener, then flips back and posts setNewQuestion, which needs that
 * size. now_state switches between QUESTION (set by setNewQuestion) and EXPLAIN (set by
 * setExplain), and several buttons read it to decide what to show.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.content.Intent;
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

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * ブックマークから指定の問題を出題する
 */
public class BookMarkSearchQuestionActivity extends AppCompatActivity {
    private static final String LOG_TAG = "BookMarkSearchQuestionActivity";

    //問題管理クラス
    private QuestionManager qm;
    //ブックマーククラス
    private BookMarkManager bm;
    //該当の問題
    private int ques_num;
    //画像表示領域の高さ、幅
    private int image_height = 0;
    /**
     * Size of the picture view in pixels, measured once by the layout listener in onCreate; both
     * stay 0 until the view has a nonzero size, and both are passed to resetView.
     */
    private int image_width = 0;
    //画像の高さ、幅
    private int pic_width = 0;
    /**
     * Pixel size of the question picture last decoded in setNewQuestion; the reset button reuses
     * these values, so they keep the previous picture's size when a load fails.
     */
    private int pic_height = 0;
    //画面サイズ
    private int disp_width = 0;
    /**
     * Full display size in pixels, read in onCreate; the height drives question text sizing and
     * the width scales explanation images.
     */
    private int disp_height = 0;
    //今のページ
    private int nowpage = 0;
    /**
     * setPage copies nowpage into lastpage before overwriting it, so lastpage holds the page shown
     * before the current one (1 text, 2 picture, 3 explanation).
     */
    private int lastpage = 0;
    //トースト
    private Toast toast;
    //選択カウントフラグ
    private Boolean select_count_flag;
    //選択肢選択状態
    private boolean[] selected_list = {false, false, false, false, false};

    //モード
    private int mode;
    //今の状態(1:回答中 2:解説表示中)
    private int now_state;

    /**
     * 最初に呼ばれる
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        //ディスプレイサイズ取得
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // heightPixels and widthPixels come from the default display's metrics, so they describe
        // the whole screen rather than this activity's content area.
        display.getMetrics( metrics );
        disp_height = metrics.heightPixels;
        disp_width = metrics.widthPixels;

        //選択カウントフラグ
        select_count_flag = new SettingManager(this).getSelectCountflag();
        //トースト
        toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);

        //ブックマーク読み込み
        bm = ((MyApplication) this.getApplication()).getBookmarkManeger();
        //問題読み込み
        qm = ((MyApplication) this.getApplication()).getQuestionManager();

        Intent intent = getIntent();
        // Falls back to -1 when the extra is missing; the value is handed unchanged to
        // qm.getQuestion.
        ques_num = intent.getIntExtra("QUES_NUM", -1);
        //画面モード
        mode = intent.getIntExtra("MODE", DefValue.QUES_DISP_MODE.SEARCH);

        //各ボタンの表示を変更する
        TextView tv = this.findViewById(R.id.backBtn);
        tv.setText(getString(R.string.question_back_btn));
        // In bookmark mode the bookmark button is set to GONE, so it takes no space; every other
        // mode, including the default SEARCH, keeps it.
        if(mode == DefValue.QUES_DISP_MODE.BOOKMARK){
            Button bm_btn = this.findViewById(R.id.page03_bookmark_btn);
            bm_btn.setVisibility(View.GONE);
        }

        //もどるボタン(共通)
        Button backBtn = this.findViewById(R.id.backBtn);
        // Routes through onBackPressed so this button and the system back key both finish with the
        // same slide-out animation.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.out(LOG_TAG, "tap backBtn");
                onBackPressed();
            }
        });

        //拡大縮小リセットボタン
        ImageButton resetBtn = findViewById(R.id.reset_picBtn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyLog.out(LOG_TAG, "tap reset_pic");
                MatrixImageView mv = findViewById(R.id.page02_miv);
                // Restores the picture to its initial fit using the stored picture and view sizes.
                mv.resetView(pic_height, pic_width, image_height, image_width);
            }
        });

        //問題画像表示ボタン
        Button page01_pic_btn = findViewById(R.id.page01_pic_btn);
        // Text page to picture page takes one showNext; the answer and next buttons are hidden
        // here because they belong to the text page, and the zoom reset button is shown only on
        // the picture page.
        page01_pic_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewFlipper flipper = findViewById(R.id.flipper);
                flipper.showNext();
                setPage(2);

                resetBtn.setVisibility(View.VISIBLE);

                Button btn = findViewById(R.id.ansBtn);
                btn.setVisibility(View.GONE);

                btn = findViewById(R.id.nextquesBtn);
                btn.setVisibility(View.GONE);
            }
        });

        //問題解説表示ボタン
        Button page01_explain_btn = findViewById(R.id.page01_explain_btn);
        // Text page to explanation page skips the picture page with two showNext calls, which
        // relies on the flipper's three children staying in this order.
        page01_explain_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewFlipper flipper = findViewById(R.id.flipper);
                flipper.showNext();
                flipper.showNext();
                setPage(3);
            }
        });

        //問題文表示ボタン
        Button page02_ques_btn = findViewById(R.id.page02_ques_btn);
        page02_ques_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewFlipper flipper = findViewById(R.id.flipper);
                flipper.showPrevious();
                setPage(1);

                resetBtn.setVisibility(View.GONE);

                // The answer button is brought back only while the question is still being
                // answered; after grading it stays hidden.
                if (now_state == DefValue.QUES_STATE.QUESTION) {
                    Button btn = findViewById(R.id.ansBtn);
                    btn.setVisibility(View.VISIBLE);
                }
                if (now_state == DefValue.QUES_STATE.EXPLAIN) {
                    //*次の問題*ボタン
                    Button nq = findViewById(R.id.nextquesBtn);
                    nq.setVisibility(View.GONE);
                }
            }
        });

        //解説(図のみ)表示ボタン
        Button page02_explain_btn = findViewById(R.id.page02_explain_btn);
        // Picture page to explanation page is a single showNext; the reset button is hidden again
        // because it applies only to the picture.
        page02_explain_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewFlipper flipper = findViewById(R.id.flipper);
                flipper.showNext();
                setPage(3);

                resetBtn.setVisibility(View.GONE);

                if (now_state == DefValue.QUES_STATE.QUESTION) {
                    Button btn = findViewById(R.id.ansBtn);
                    btn.setVisibility(View.VISIBLE);
                }
                if (now_state == DefValue.QUES_STATE.EXPLAIN) {
                    //*次の問題*ボタン
                    Button nq = findViewById(R.id.nextquesBtn);
                    nq.setVisibility(View.GONE);
                }
            }
        });

        //問題解説:問題文表示ボタン
        Button page03_ques_btn = findViewById(R.id.page03_ques_btn);
        // Explanation page back to text page takes two showPrevious calls, passing over the
        // picture page.
        page03_ques_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewFlipper flipper = findViewById(R.id.flipper);
                flipper.showPrevious();
                flipper.showPrevious();
                setPage(1);
            }
        });

        //問題解説:問題画像表示ボタン
        Button page03_pic_btn = findViewById(R.id.page03_pic_btn);
        // Explanation page to picture page; as on the text page's picture button, the answer and
        // next buttons are hidden and the reset button shown.
        page03_pic_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewFlipper flipper = findViewById(R.id.flipper);
                flipper.showPrevious();
                setPage(2);

                resetBtn.setVisibility(View.VISIBLE);

                Button btn = findViewById(R.id.ansBtn);
                btn.setVisibility(View.GONE);

                btn = findViewById(R.id.nextquesBtn);
                btn.setVisibility(View.GONE);
            }
        });

        //ブックマークボタン
        Button page03_bookmark_btn = findViewById(R.id.page03_bookmark_btn);
        page03_bookmark_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //アラートダイアログ表示
                CommonFunction.bookmarkAlertDialog(BookMarkSearchQuestionActivity.this);
            }
        });

        //答えを見るボタン
        Button ansBtn = findViewById(R.id.ansBtn);
        ansBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //答えを見るボタンを押したらチェックする
                selected_list[0] = ((SelectionsView) findViewById(R.id.selectionsview)).isSelected_A();
                selected_list[1] = ((SelectionsView) findViewById(R.id.selectionsview)).isSelected_B();
                selected_list[2] = ((SelectionsView) findViewById(R.id.selectionsview)).isSelected_C();
                selected_list[3] = ((SelectionsView) findViewById(R.id.selectionsview)).isSelected_D();
                selected_list[4] = ((SelectionsView) findViewById(R.id.selectionsview)).isSelected_E();

                Boolean any_selected = false;
                for(int i=0;i<selected_list.length;i++){
                    // any_selected becomes true if any choice is selected. With nothing
                    // selected, a message is shown and the answer is not checked.
                    any_selected = selected_list[i] ? true:any_selected;
                }

                // Grading happens only when at least one choice is marked; otherwise a 50 dp
                // message fades in and out over 500 ms each.
                if(any_selected){
                    setExplain();
                }else{
                    //未選択メッセージ表示
                    View toast_miss_layout = getLayoutInflater().inflate(R.layout.toast_msg_layout, null);
                    //トースト(高さ、子要素、フェードイン時間、フェードアウト時間)
                    QuesToast(50, toast_miss_layout, 500, 500);
                    //テキスト
                    TextView toast_text = findViewById(R.id.toast_msg_text);
                    toast_text.setText(getString(R.string.question_not_select_msg));
                }
            }
        });

        // Created on the main thread in onCreate, so the runnable posted below runs on the UI
        // thread after the current layout callback returns.
        final Handler handler = new Handler();

        //画像ページを一旦表示してサイズを取得する
        final ViewFlipper flipper = findViewById(R.id.flipper);
        // The picture page is shown just long enough for the image view to be laid out with its
        // real size.
        flipper.showNext();
        //画像サイズ取得
        final MatrixImageView image = findViewById(R.id.page02_miv);
        ViewTreeObserver vto2 = image.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                image_height = image.getHeight();
                image_width = image.getWidth();

                // Layout passes can report a zero size before the view is measured; the listener
                // acts only once both sides are positive.
                if ((image_width > 0) && (image_height > 0)) {
                    MyLog.out(LOG_TAG, "image height = " + image_height);
                    MyLog.out(LOG_TAG, "image width  = " + image_width);

                    ViewTreeObserver obs = image.getViewTreeObserver();
                    // The listener removes itself so that later layout passes do not flip pages or
                    // reload the question again.
                    obs.removeOnGlobalLayoutListener(this);
                    flipper.showPrevious();

                    // The question is loaded in a posted runnable rather than inline, so it runs
                    // after this layout callback and after the flip back to the text page.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setNewQuestion(ques_num);
                            findViewById(R.id.ansBtn).setVisibility(View.VISIBLE);
                            setPage(1);
                        }
                    });
                }
            }
        });
    }

    /**
     * ページ設定
     *
     * @param page ページ番号
     */
    private void setPage(int page){
        // Both page fields are only bookkeeping; the flipper itself is moved by the callers.
        lastpage = nowpage;
        nowpage = page;
    }

    /**
     * 解説を表示
     */
    private void setExplain(){
        // Switches to the explanation state and locks the choices so the graded marks cannot be
        // changed.
        now_state = DefValue.QUES_STATE.EXPLAIN;
        //選択肢タッチを無効にする
        ((SelectionsView) findViewById(R.id.selectionsview)).setEnableClickSelections(false);
        //解説ボタンを表示
        Button btn = findViewById(R.id.page01_explain_btn);
        btn.setVisibility(View.VISIBLE);
        btn = findViewById(R.id.page02_explain_btn);
        btn.setVisibility(View.VISIBLE);
        //*答えを見る*ボタン
        btn = findViewById(R.id.ansBtn);
        btn.setVisibility(View.GONE);
        //*次の問題*ボタン
        btn = findViewById(R.id.nextquesBtn);
        btn.setVisibility(View.GONE);
        // This layout is made visible after grading even when setNewQuestion hid it for a question
        // without a picture.
        LinearLayout layout = findViewById(R.id.page01_btn_layout);
        layout.setVisibility(View.VISIBLE);

        // The answer counts as right only if every choice's marked state equals its right flag.
        // For example, right flags T,F,F,T,F with only A marked fail at index 3, so a partial
        // selection is graded wrong.
        Boolean answer = true;
        //選択ループ
        Boolean is_right;
        // Index i maps to choices A to E in order, and the loop runs over getSelectCount entries
        // of the question's selection list.
        for(int i=0;i<qm.getQuestion(ques_num).getSelectCount();i++){
            //正解チェック
            is_right = qm.getQuestion(ques_num).getSelectList().get(i).ans;
            //正解を表示
            if(i == 0){
                ((SelectionsView)findViewById(R.id.selectionsview)).setRightWrongImage_A(is_right);
            }
            if(i == 1){
                ((SelectionsView)findViewById(R.id.selectionsview)).setRightWrongImage_B(is_right);
            }
            if(i == 2){
                ((SelectionsView)findViewById(R.id.selectionsview)).setRightWrongImage_C(is_right);
            }
            if(i == 3){
                ((SelectionsView)findViewById(R.id.selectionsview)).setRightWrongImage_D(is_right);
            }
            if(i == 4){
                ((SelectionsView)findViewById(R.id.selectionsview)).setRightWrongImage_E(is_right);
            }
            //解答と選択状態が同じかチェック
            if(selected_list[i] != is_right){
                answer = false;
            }
        }

        //正解or不正解表示
        View toast_right_wrong_layout;
        LayoutInflater inflater = getLayoutInflater();
        // The right or wrong message is 130 dp tall, fades in over 200 ms and out over 600 ms.
        if(answer){
            toast_right_wrong_layout = inflater.inflate(R.layout.toast_right_layout, null);
        }else{
            toast_right_wrong_layout = inflater.inflate(R.layout.toast_miss_layout, null);
        }
        //トースト(高さ、子要素、フェードイン時間、フェードアウト時間)
        QuesToast(130, toast_right_wrong_layout, 200, 600);
    }

    /**
     * 新しい問題を設定する
     *
     * @param ques_num 問題の番号
     */
    private void setNewQuestion(int ques_num) {
        // Puts the screen back into the answering state: choices are tappable, right and wrong
        // marks are hidden, and only the answer button is shown.
        now_state = DefValue.QUES_STATE.QUESTION;
        //選択肢タッチを有効にする
        ((SelectionsView)findViewById(R.id.selectionsview)).setEnableClickSelections(true);
        //チェックを消す
        ((SelectionsView)findViewById(R.id.selectionsview)).inVisibleAllRightWrongImage();
        //解説ボタンを非表示
        Button btn = findViewById(R.id.page01_explain_btn);
        btn.setVisibility(View.GONE);
        btn = findViewById(R.id.page02_explain_btn);
        btn.setVisibility(View.GONE);
        //*答えを見る*ボタン
        btn = findViewById(R.id.ansBtn);
        btn.setVisibility(View.VISIBLE);
        //*次の問題*ボタン
        btn = findViewById(R.id.nextquesBtn);
        btn.setVisibility(View.GONE);

        //問題を取得
        Question q = qm.getQuestion(ques_num);

        //選択肢をランダムに並び替える
        q.ShuffleSelections();

        //回答率を計算
        int avg_ansrate = 0;
        String quesinftext_1 = "";
        // The flag chooses which pair of counts and which message strings are used. With no tries
        // a new-question message is shown; otherwise the rate is truncated integer percent, e.g. 3
        // right of 7 tries gives 300 / 7 = 42%.
        if(q.getTryCount(select_count_flag) <= 0){
            quesinftext_1 = select_count_flag ? getString(R.string.NewQuestion_sel_msg):getString(R.string.NewQuestion_sx_msg);
        }else {
            avg_ansrate = q.getRightCount(select_count_flag) * 100 / q.getTryCount(select_count_flag);
            quesinftext_1 = select_count_flag ? getString(R.string.right_rate_msg_x) + String.valueOf(avg_ansrate) + "%": getString(R.string.right_rate_msg_sx) + String.valueOf(avg_ansrate) + "%";
        }

        TextView tv = findViewById(R.id.ques_quesinf_1);
        tv.setText(quesinftext_1);

        // The question number is zero-padded to six digits, so 123 becomes "QC[000123] ", followed
        // by field and kind separated by spaces.
        String quesinftext_2 = String.format("QC[%1$06d] ",q.getNum()) + q.getField() + " " + q.getKind();
        tv = findViewById(R.id.ques_quesinf_2);
        tv.setText(quesinftext_2);

        //答え数を取得し、文字列に追加する
        String ques_st = q.getQuesSt();
        // When the flag is set, a message with the number of correct choices is appended to the
        // question text.
        if(select_count_flag){
            ques_st = ques_st + " " + getString(R.string.select_count_msg, q.getCorrectCount());
        }
        //問題文 線数を調整
        PinchTextView quest = findViewById(R.id.page01_ques);
        // The available height is the weight percentage of the display height; getQuesSize returns
        // a line height for that area and width.
        float line_height = CommonFunction.getQuesSize(ques_st, disp_height*CommonFunction.QUESTION_VIEW_WEIGHT/100 , disp_width);
        quest.set_quesflag(true);
        // Extra spacing of line_height with a multiplier of 0 makes every line exactly line_height
        // pixels tall, and the text size below is that height minus the gap constant.
        quest.setLineSpacing(line_height, 0F);
        // The question string is parsed as HTML, so it may carry markup.
        quest.setText(Html.fromHtml(ques_st));
        MyLog.out(LOG_TAG, "line_height = " + line_height);
        quest.setTextSize(TypedValue.COMPLEX_UNIT_PX, line_height - CommonFunction.BITWEEN_LINES_PIXCEL);

        //選択肢を表示
        ((SelectionsView)findViewById(R.id.selectionsview)).setSelection_A(q.getSelectList().get(0).select_st);
        ((SelectionsView)findViewById(R.id.selectionsview)).setSelection_B(q.getSelectList().get(1).select_st);
        ((SelectionsView)findViewById(R.id.selectionsview)).setSelection_C(q.getSelectList().get(2).select_st);
        ((SelectionsView)findViewById(R.id.selectionsview)).setSelection_D(q.getSelectList().get(3).select_st);
        ((SelectionsView)findViewById(R.id.selectionsview)).setSelection_E(q.getSelectList().get(4).select_st);

        //*問題画像表示*ボタンを制御
        Button page01_pic_btn = findViewById(R.id.page01_pic_btn);
        //*問題解説(問題画像)表示*ボタンを制御
        Button page03_pic_btn = findViewById(R.id.page03_pic_btn);
        //picBtnlay
        LinearLayout lay = findViewById(R.id.page01_btn_layout);
        // An empty picture name hides the picture buttons and their layout and clears any image
        // left from a previous question.
        if(q.getPicName().equals("")){
            lay.setVisibility(View.GONE);
            page01_pic_btn.setVisibility(View.GONE);
            page03_pic_btn.setVisibility(View.GONE);
            //問題画像を解放
            cleanupView(findViewById(R.id.page02_miv));
        }else{
            lay.setVisibility(View.VISIBLE);
            page01_pic_btn.setVisibility(View.VISIBLE);
            page03_pic_btn.setVisibility(View.VISIBLE);
            //問題画像を設定
            MatrixImageView miv = findViewById(R.id.page02_miv);
            // The old drawable is cleared before the new bitmap is decoded.
            cleanupView(miv);
            try {
                // On IOException the catch does nothing, so the view stays cleared and pic_height
                // and pic_width keep their previous values.
                InputStream is = getResources().getAssets().open("pic/"+ q.getPicName());
                Bitmap bi = BitmapFactory.decodeStream(is);
                is.close();

                pic_height = bi.getHeight();
                pic_width  = bi.getWidth();

                miv.setImageBitmap(bi);
                // Fitting uses the view size measured in onCreate, which is why setNewQuestion is
                // first called from the layout listener.
                miv.resetView(pic_height, pic_width, image_height, image_width);

            } catch (IOException e) {
            }
        }

        //解説文を表示
        Spanned spanned = Html.fromHtml(q.getExplain(), new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String name) {
                // Each image name in the explanation HTML is loaded from the kaisetu_pic asset
                // folder; returning null on failure leaves that image out.
                try {
                    InputStream is = getAssets().open("kaisetu_pic/" + name);
                    Drawable d = Drawable.createFromStream(is , null);
                    is.close();

                    //Drawableの幅と高さを取得
                    float width = d.getIntrinsicWidth();
                    float height = d.getIntrinsicHeight();
                    //画面幅に合わせる
                    // Scales the image to the display width and keeps its aspect ratio. For
                    // example, a 400x300 image on a 1080 px display becomes 1080x810.
                    d.setBounds(0, 0, disp_width, (int) (disp_width / width * height));

                    return d;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }, null);

        // The same PinchTextView type is reused for the explanation page, with the flag set to
        // false instead of true.
        quest = findViewById(R.id.page03_explain);
        quest.set_quesflag(false);
        MutableLinkMovementMethod mlmm = new MutableLinkMovementMethod();
        // Link taps go through this listener: a file whose suffix equals "jpg" opens
        // KaisetuPicActivity with the file name in JPG_NAME, and any other link is opened with
        // ACTION_VIEW on the full URL.
        mlmm.setOnUrlClickListener(new MutableLinkMovementMethod.OnUrlClickListener(){
            @Override
            public void onUrlClick(TextView widget, Uri url) {
                String filename = CommonFunction.getFileName(url.getPath());
                String sf = CommonFunction.getSuffix(filename);
                if(sf.equals("jpg")){
                    Intent intent = new Intent(getApplicationContext(), KaisetuPicActivity.class);
                    intent.putExtra("JPG_NAME", filename);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    startActivity(intent);
                }
            }
        });
        quest.setMovementMethod(mlmm);
        // The movement method is attached before the text is set, so links in the explanation
        // respond to taps.
        quest.setText(spanned);

        //選択状態を全て解除
        ((SelectionsView) findViewById(R.id.selectionsview)).setSelected_A(false);
        ((SelectionsView) findViewById(R.id.selectionsview)).setSelected_B(false);
        ((SelectionsView) findViewById(R.id.selectionsview)).setSelected_C(false);
        ((SelectionsView) findViewById(R.id.selectionsview)).setSelected_D(false);
        ((SelectionsView) findViewById(R.id.selectionsview)).setSelected_E(false);
    }

    /**
     * 画像を開放する
     *
     * @param view
     */
    public static final void cleanupView(View view) {
        // ImageButton is tested before ImageView because it is a subclass of it; either way the
        // drawable is set to null, and a SeekBar loses both its progress drawable and its thumb.
        if (view instanceof ImageButton) {
            ImageButton imageButton = (ImageButton) view;
            imageButton.setImageDrawable(null);
        } else if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(null);
        } else if (view instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(null);
            seekBar.setThumb(null);
        }

        // Recursion into children clears images anywhere inside a layout, not only in the view
        // passed in.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                cleanupView(viewGroup.getChildAt(i));
            }
        }

        // Every call, including each recursive one, ends with System.gc, so a group with n direct
        // leaf children triggers n + 1 requests.
        System.gc();
    }

    /**
     * もどるボタンが押された時に呼ばれる
     */
    @Override
    public void onBackPressed() {
        // finish comes first, then the transition override gives no enter animation (0) and slides
        // this screen out to the right.
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * 単一のリターンキー下トースト
     */
    private void QuesToast(float height_dp, View msg_layout, int fade_in_time, int fade_out_time){
        //リターンキー下表示
        final LinearLayout ques_toast_layout = findViewById(R.id.ques_toast_layout);
        //アニメーション削除
        for (int i = 0; i < ques_toast_layout.getChildCount(); i++){
            // Animations on old children are cleared and all children are removed, so only one
            // message is shown at a time.
            ques_toast_layout.getChildAt( i ).clearAnimation();
        }
        ques_toast_layout.removeAllViews();
        final ViewGroup.LayoutParams params = ques_toast_layout.getLayoutParams();
        // The height is converted from dp to pixels with the current density, e.g. 130 dp at
        // density 2.0 gives 260 px; the width fills the parent.
        params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height_dp, getResources().getDisplayMetrics());
        params.width  = LinearLayout.LayoutParams.MATCH_PARENT;
        // The message fills the whole container.
        msg_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ques_toast_layout.addView(msg_layout);

        // The message starts fully transparent, fades in over fade_in_time ms, then fades out over
        // fade_out_time ms, so 200 and 600 give 800 ms in total.
        msg_layout.setAlpha(0.0f);
        msg_layout.animate().alpha(1.0f).setDuration(fade_in_time).withEndAction(new Runnable() {
            @Override
            public void run() {
                msg_layout.animate().alpha(0.0f).setDuration(fade_out_time).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // When the fade-out ends the message removes only itself; a newer message
                        // added meanwhile stays in place.
                        if (ques_toast_layout != null)
                            ques_toast_layout.removeView(msg_layout);
                    }
                });
            }
        });
    }
}
