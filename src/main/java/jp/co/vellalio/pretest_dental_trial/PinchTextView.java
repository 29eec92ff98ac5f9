/*
 * A text view whose font size follows a two-finger pinch: touch events feed a
 * ScaleGestureDetector, and its listener multiplies the current text size by each scale step and
 * applies it in pixels. After set_quesflag(true), line spacing is resized along with the text.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatTextView;

public class PinchTextView extends AppCompatTextView {
    private static final String TAG = "GestureDetectView";

    /**
     * Holds an absolute text size in pixels once a pinch begins, not a ratio.
     */
    private float _scaleFactor     = 1f;
    private PinchTextView _this;
    private ScaleGestureDetector _gestureDetector;
    private boolean ques_flag=false;


    public PinchTextView(Context c, AttributeSet attrs) {
        super(c, attrs);
        // コンストラクタ
        _gestureDetector = new ScaleGestureDetector(c, _simpleListener);
    }

    public void set_quesflag(boolean f){
        ques_flag=f;
    }

    // タッチイベントを処理する
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ピンチ動作は ScaleGestureDetector に任せる

        if(event.getAction()== MotionEvent.ACTION_UP){
            // Only ACTION_UP is passed to the TextView's own handling; down and move events go
            // only to the pinch detector, and returning true keeps this view receiving the rest of
            // the gesture.
            super.onTouchEvent(event);
        }

        // Set before the detector runs because the listener's callbacks use _this.
        _this = this;
        _gestureDetector.onTouchEvent(event);
        return true;
    }

    // ピンチジェスチャを処理するインナークラス
    private ScaleGestureDetector.SimpleOnScaleGestureListener _simpleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            //タッチ開始時に呼ばれる
            Log.d(TAG,"onScaleBegin : " + detector.getScaleFactor());
            // Restarts from the size on screen, so each pinch scales the current text.
            _scaleFactor = _this.getTextSize();
            invalidate();
            //画面を再描画して　onDraw を呼び出す
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            //タッチ終了時に呼ばれる
            Log.d(TAG,"onScaleEnd : " + detector.getScaleFactor());
            _scaleFactor *= detector.getScaleFactor();
            invalidate();
            super.onScaleEnd(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            //ピンチ中は ずっと呼ばれる
            Log.d(TAG,"onScale : " + detector.getScaleFactor());
            _scaleFactor *= detector.getScaleFactor();

            // Example: 40 px and a step factor of 1.1 give 44 px.
            _this.setTextSize(TypedValue.COMPLEX_UNIT_PX,_scaleFactor);

            System.out.println("ques_flag="+ques_flag);
            if (ques_flag) {
                // With a multiplier of 0, each line is exactly the text size plus the constant, in
                // pixels.
                _this.setLineSpacing(_scaleFactor + CommonFunction.BITWEEN_LINES_PIXCEL, 0);
            }
            System.out.println(_this.getTextSize());

            invalidate();
            return true;
        }
    };
}
