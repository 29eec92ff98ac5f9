/*
 * Shows a read-only review of a question the user has already answered. onCreate reads the
 * question number, the chosen answers and the choice list from the Intent, hides the answer and
 * next buttons, and wires a three-page ViewFlipper (question, picture, explanation), with setPage
 * tracking the current page. The picture view's size is needed to scale the image, so onCreate
 * first flips to the picture page and waits for a layout pass that gives it a nonzero size. It
 * then flips back and posts setQuestion. setQuestion fills in the rate text, the question text,
 * the choices with their selection and right/wrong marks, the asset picture, and the explanation
 * HTML with inline images and clickable links.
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
import android.view.Display;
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
import java.util.ArrayList;

public class ResultQuestionActivity extends AppCompatActivity {
    private final static String LOG_TAG = "ResultQuestionActivity";

    private BookMarkManager bm;
    private QuestionManager qm;
    private Toast toast;
    private int ques_list_num;
    /**
     * Set to RESULT in setQuestion; nothing shown here reads it back.
     */
    private int now_state;

    //画像表示でズーム・縮小で必要な変数
    private int image_height = 0;
    /**
     * image_height/image_width hold the measured on-screen size of page02_miv, filled by the
     * layout listener in onCreate; pic_height/pic_width hold the decoded bitmap's size. Both pairs
     * go to resetView and stay 0 until measured or loaded.
     */
    private int image_width = 0;
    private int pic_width = 0;
    private int pic_height = 0;
    /**
     * Full display size in pixels; it limits the question text size and sets the width of
     * explanation images.
     */
    private int disp_width = 0;
    private int disp_height = 0;

    private ArrayList<Integer> g_rate_list = new ArrayList<Integer>();

    //選択肢選択状態を持つ配列
    private boolean selected_list[] = {false, false, false, false, false};

    //ViewFlipperでどのページかを管理
    private int nowpage  = 0;
    /**
     * Page numbers used by setPage: 1 is the question, 2 the picture, 3 the explanation; lastpage
     * keeps the page shown before the latest move.
     */
    private int lastpage = 0;

    //表示する問題番号と選択肢
    private int ques_num;
    /**
     * Choices in display order; indices 0 to 4 map to A to E, so setQuestion needs at least five
     * entries.
     */
    private ArrayList<Question.Select> selection;

    //問題形式
    private Boolean select_count_flag;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_question);

        //画面サイズを取得
        Display disp = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        disp.getMetrics(dm);
        this.disp_height = dm.heightPixels;
        this.disp_width = dm.widthPixels;

        //問題形式を取得
        SettingManager settingManager = new SettingManager(this);
        select_count_flag = settingManager .getSelectCountflag();

        toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);

        //ブックマークマネージャを取得
        MyApplication myApp = (MyApplication)this.getApplication();
        bm = myApp.getBookmarkManeger();

        //問題マネージャを取得
        qm = myApp.getQuestionManager();

        //インテントから値を取得
        Intent intent = this.getIntent();
        // Both numbers fall back to -1 when the extra is absent; only ques_num is used, as the key
        // for qm.getQuestion.
        this.ques_num = intent.getIntExtra("QUES_NUM",-1);
        this.ques_list_num = intent.getIntExtra("QUES_LIST_NUM",-1);

        //選択状態と正答率リストを取得
        this.selected_list = intent.getBooleanArrayExtra("SELECTED_LIST");
        // These replace the field initializers. A missing extra gives null, and setQuestion reads
        // selected_list[0] to [4] without a check.
        this.g_rate_list   = intent.getIntegerArrayListExtra("G_RATE_LIST");

        //選択肢を取得
        selection = (ArrayList<Question.Select>) intent.getSerializableExtra("SELECTION");

        //回答、次の問題ボタンを非表示
        findViewById(R.id.ansBtn).setVisibility(View.GONE);
        // The answer has already been given, so only navigation, picture and explanation controls
        // stay usable.
        findViewById(R.id.nextquesBtn).setVisibility(View.GONE);

        //戻るボタンを設置
        ((Button) findViewById(R.id.backBtn)).setText(getString(R.string.question_back_btn));
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.out(LOG_TAG, "tap backBtn");
                // Going through onBackPressed applies the same slide-out animation as the system
                // back key.
                onBackPressed();
                return;
            }
        });
        //画像もとに戻す
        findViewById(R.id.reset_picBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.out(LOG_TAG, "tap reset_pic");
                MatrixImageView view = findViewById(R.id.page02_miv);
                // Restores the zoom and position from the stored bitmap and view sizes; before a
                // picture loads these are all 0.
                view.resetView(pic_height, pic_width, image_height, image_width);
            }
        });

        //画像ボタンを押したら遷移
        findViewById(R.id.page01_pic_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            ((ViewFlipper)findViewById(R.id.flipper)).showNext(); //ポインタを1進める
            // Flipper children are question, picture, explanation in that order, so one showNext
            // from the question page lands on the picture.
            setPage(2);
            findViewById(R.id.reset_picBtn).setVisibility(View.VISIBLE);
            }
        });
        //解説ボタン2つ
        findViewById(R.id.page01_explain_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewFlipper flipper = findViewById(R.id.flipper);
                flipper.showNext();
                // Two steps forward skip the picture page and go from the question straight to the
                // explanation.
                flipper.showNext();
                setPage(3);
            }
        });
        findViewById(R.id.page02_explain_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewFlipper)findViewById(R.id.flipper)).showNext();
                // From the picture page one step reaches the explanation. The reset button belongs
                // only to the picture page, so it is hidden here.
                setPage(3);
                findViewById(R.id.reset_picBtn).setVisibility(View.GONE);
            }
        });
        //問題2ボタンを設定
        findViewById(R.id.page02_ques_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewFlipper)findViewById(R.id.flipper)).showPrevious();
                // Leaving the picture page backwards returns to the question.
                setPage(1);
                findViewById(R.id.reset_picBtn).setVisibility(View.GONE);
            }
        });
        //<問題、画像ボタン
        findViewById(R.id.page03_ques_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewFlipper flipper = findViewById(R.id.flipper);
                flipper.showPrevious();
                // Two steps back go from the explanation to the question, skipping the picture.
                flipper.showPrevious();
                setPage(1);
            }
        });
        findViewById(R.id.page03_pic_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewFlipper)findViewById(R.id.flipper)).showPrevious();
                // One step back from the explanation shows the picture, and the reset button
                // appears again.
                setPage(2);
                findViewById(R.id.reset_picBtn).setVisibility(View.VISIBLE);
            }
        });
        //＜ブックマークに追加ボタン
        findViewById(R.id.page03_bookmark_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFunction.bookmarkAlertDialog(ResultQuestionActivity.this);
            }
        });

        //ViewFlipper＋レイアウトが出来てからデータを処理
        final Handler handler = new Handler();
        // The flipper starts on the question page. Showing the picture page lets page02_miv be
        // laid out, so its real size can be measured.
        final ViewFlipper viewFlipper = findViewById(R.id.flipper);
        viewFlipper.showNext();

        //画像の幅と高さを取得
        final MatrixImageView image = findViewById(R.id.page02_miv);
        image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ResultQuestionActivity.this.image_height = image.getHeight();
                ResultQuestionActivity.this.image_width = image.getWidth();

                // Early layout passes can report 0, so the work waits until both sizes are
                // positive.
                if(ResultQuestionActivity.this.image_width > 0 && ResultQuestionActivity.this.image_height > 0) {
                    MyLog.out(LOG_TAG, "image height = " + ResultQuestionActivity.this.image_height);
                    MyLog.out(LOG_TAG, "image width  = " + ResultQuestionActivity.this.image_width);

                    // Removing the listener makes this block run once; otherwise each later layout
                    // would flip the page again and reload the question.
                    image.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    viewFlipper.showPrevious(); //後ろのポインタに移動

                    //ここでデータを処理(エラーでるとき用）
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        // Posting defers setQuestion until the current layout callback returns,
                        // and the measured image size is already stored by then.
                        setQuestion(ques_num);
                        setPage(1);
                        }
                    });
                }
            }
        });
    }

    //どのページがどこに来てるか判定するフラグ
    private void setPage(int newpage){
        // Only records page numbers; the flipper itself is moved by the callers.
        this.lastpage = this.nowpage;
        this.nowpage  = newpage;
    }

    private void setQuestion(int num){
        //ステータスを回答済みに変える
        now_state = DefValue.QUES_STATE.RESULT;

        //このactivityではSelectionViewのクリックを無効にする
        ((SelectionsView)findViewById(R.id.selectionsview)).setEnableClickSelections(false);

        //正誤画像を隠し、解説をvisibleにする
        ((SelectionsView)findViewById(R.id.selectionsview)).inVisibleAllRightWrongImage();
        findViewById(R.id.page01_explain_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.page02_explain_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.page01_btn_layout).setVisibility(View.VISIBLE);

        //データから問題番号・問題文・選択肢を取得
        Question qu = qm.getQuestion(num);

        //選択肢をシャッフル
        qu.ShuffleSelections();

        //解答率を表示
        String rate_str = "";

        //試行が0か判定(0だとエラー）
        if(qu.getTryCount(select_count_flag) <= 0){
            // A try count of 0 or less would divide by zero below, so a new-question message is
            // shown instead.
            if(select_count_flag){
                rate_str = getString(R.string.NewQuestion_sel_msg);
            }else{
                rate_str = getString(R.string.NewQuestion_sx_msg);
            }
        }else{
            // Integer percentage, truncated: 7 right out of 9 tries gives 700 / 9 = 77, shown as
            // "77%".
            int rate = (qu.getRightCount(select_count_flag) * 100) / qu.getTryCount(select_count_flag);
            if(select_count_flag){
                rate_str = getString(R.string.right_rate_msg_x) + String.valueOf(rate) + "%";
            }else{
                rate_str = getString(R.string.right_rate_msg_sx) + String.valueOf(rate) + "%";
            }
        }
        ((TextView)findViewById(R.id.ques_quesinf_1)).setText(rate_str);

        ((TextView)findViewById(R.id.ques_quesinf_2)).setText
                (String.format("QC[%1$06d] ", qu.getNum()) + qu.getField() + " " + qu.getKind());

        Spanned sp;
        String quesSt;

        quesSt = qu.getQuesSt();
        // In select-count mode, the number of correct choices is appended to the question text.
        if (select_count_flag) {
            quesSt += " " + getString(R.string.select_count_msg, qu.getCorrectCount());
        }
        //問題文と選択肢をレイアウト上にセット
        PinchTextView tx = findViewById(R.id.page01_ques);
        // The height budget is QUESTION_VIEW_WEIGHT percent of the screen, using integer division;
        // with a 1920-pixel display and a weight of 50 it is 960 pixels. The result is used as the
        // line spacing.
        float line_height = CommonFunction.getQuesSize(quesSt, (disp_height * CommonFunction.QUESTION_VIEW_WEIGHT / 100),(disp_width));
        tx.set_quesflag(true);
        tx.setLineSpacing(line_height,0);
        sp = Html.fromHtml(quesSt);
        tx.setText(sp);

        MyLog.out(LOG_TAG,"line_height = " + line_height);
        // Font size in pixels is the line height minus the fixed gap, so the text fits within the
        // computed spacing.
        tx.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (line_height - CommonFunction.BITWEEN_LINES_PIXCEL));

        ((SelectionsView)findViewById(R.id.selectionsview)).setSelection_A(selection.get(0).select_st);
        ((SelectionsView)findViewById(R.id.selectionsview)).setSelection_B(selection.get(1).select_st);
        ((SelectionsView)findViewById(R.id.selectionsview)).setSelection_C(selection.get(2).select_st);
        ((SelectionsView)findViewById(R.id.selectionsview)).setSelection_D(selection.get(3).select_st);
        ((SelectionsView)findViewById(R.id.selectionsview)).setSelection_E(selection.get(4).select_st);

        //選択状態をセット
        ((SelectionsView)findViewById(R.id.selectionsview)).setSelected_A(selected_list[0]);
        ((SelectionsView)findViewById(R.id.selectionsview)).setSelected_B(selected_list[1]);
        ((SelectionsView)findViewById(R.id.selectionsview)).setSelected_C(selected_list[2]);
        ((SelectionsView)findViewById(R.id.selectionsview)).setSelected_D(selected_list[3]);
        ((SelectionsView)findViewById(R.id.selectionsview)).setSelected_E(selected_list[4]);

        //正答・誤答の図を表示
        ((SelectionsView)findViewById(R.id.selectionsview)).setRightWrongImage_A(selection.get(0).ans);
        ((SelectionsView)findViewById(R.id.selectionsview)).setRightWrongImage_B(selection.get(1).ans);
        ((SelectionsView)findViewById(R.id.selectionsview)).setRightWrongImage_C(selection.get(2).ans);
        ((SelectionsView)findViewById(R.id.selectionsview)).setRightWrongImage_D(selection.get(3).ans);
        ((SelectionsView)findViewById(R.id.selectionsview)).setRightWrongImage_E(selection.get(4).ans);

        /*画像の処理*/
        Button pic1 = findViewById(R.id.page01_pic_btn);
        Button pic2 = findViewById(R.id.page03_pic_btn);
        LinearLayout btn_layout =
                findViewById(R.id.page01_btn_layout);
        // An empty picture name hides both picture buttons and clears any drawable left in the
        // image view.
        if(qu.getPicName().equals("")) {		/*画像がない*/
            pic1.setVisibility(View.GONE);
            pic2.setVisibility(View.GONE);
            MatrixImageView image = findViewById(R.id.page02_miv);
            cleanupView(image);
        }else {
            pic1.setVisibility(View.VISIBLE);	/*画像ボタンを表示*/
            pic2.setVisibility(View.VISIBLE);	/*画像ボタンを表示*/
            Bitmap bmp;
            MatrixImageView image = findViewById(R.id.page02_miv);
            // The old drawable is cleared before the new bitmap is decoded.
            cleanupView(image);
            try {
                InputStream is = getResources().getAssets().open("pic/"+ qu.getPicName());
                bmp = BitmapFactory.decodeStream(is);
                is.close();

                // Kept so the reset button can restore this bitmap's fit later.
                pic_height = bmp.getHeight();
                pic_width  = bmp.getWidth();

                image.setImageBitmap(bmp);
                // Uses image_height/image_width measured before setQuestion was posted; this is
                // why the data load waits for layout.
                image.resetView(pic_height, pic_width, image_height, image_width);
            }catch(IOException e){}
        }

        // Loads each <img> source from kaisetu_pic/ in the assets and scales it to the full
        // display width, keeping its aspect ratio. An 800x600 image on a 1080-pixel-wide screen
        // gets 1080 / 800 * 600 = 810 pixels of height. If the asset cannot be opened, null is
        // returned.
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                try {
                    InputStream ims = getAssets().open("kaisetu_pic/" + source);
                    drawable = Drawable.createFromStream(ims, null);
                    ims.close();
                    float intrinsicWidth = drawable.getIntrinsicWidth();
                    float intrinsicHeight = drawable.getIntrinsicHeight();
                    drawable.setBounds(0, 0, disp_width,
                            (int) (disp_width / intrinsicWidth * intrinsicHeight));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return drawable;
            }
        };
        // Explanation HTML is rendered with the image getter above; the tag handler argument is
        // null.
        sp = Html.fromHtml(qu.getExplain(), imgGetter, null);
        PinchTextView tx2 = findViewById(R.id.page03_explain);
        tx2.set_quesflag(false);
        MutableLinkMovementMethod method = new MutableLinkMovementMethod();
        method.setOnUrlClickListener(new MutableLinkMovementMethod.OnUrlClickListener() {
            @Override
            public void onUrlClick(TextView textView, Uri uri) {
                // A link whose file name ends in "jpg" opens inside the app in KaisetuPicActivity.
                // Any other link goes to ACTION_VIEW, and the system picks the app that handles
                // it.
                String jpg_name = CommonFunction.getFileName(uri.getPath());
                String suffix = CommonFunction.getSuffix(jpg_name);
                // The comparison is exact, so only a lowercase "jpg" suffix takes the in-app path.
                if (suffix.equals("jpg")) {
                    Intent intent = new Intent(getApplicationContext(), KaisetuPicActivity.class);
                    intent.putExtra("JPG_NAME", jpg_name);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        tx2.setMovementMethod(method);
        tx2.setText(sp);
    }

    /**
     * 指定したViewとその階層下にあるViewの画像Drawableをクリアします。
     */
    public static final void cleanupView(View view) {
        // ImageButton extends ImageView, so it is tested first; both branches clear the image
        // drawable in the same way.
        if (view instanceof ImageButton) {
            ((ImageButton)view).setImageDrawable(null);
        } else if (view instanceof ImageView) {
            ((ImageView)view).setImageDrawable(null);
        } else if (view instanceof SeekBar) {
            SeekBar sb = (SeekBar)view;
            sb.setProgressDrawable(null);
            sb.setThumb(null);
        }

        // Recurses through every child, so the whole tree below the given view is cleared
        // depth-first.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int index = 0; index < count; index++) {
                View child = viewGroup.getChildAt(index);
                cleanupView(child);
            }
        }

        // Runs once for each view visited, because each recursive call reaches this line.
        System.gc();
    }

    @Override
    public void onBackPressed(){
        finish(); /*アクティビティの終了*/
        // Called after finish: no enter animation (0), and this screen slides out to the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }
}
