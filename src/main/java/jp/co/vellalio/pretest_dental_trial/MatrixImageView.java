package jp.co.vellalio.pretest_dental_trial;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose picture is zoomed by a pinch and moved by a drag, both through its image matrix.
 */
public class MatrixImageView extends AppCompatImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float last_x;
    private float last_y;

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * Fits the whole picture into the view, keeping its aspect ratio, and centres it.
     */
    public void resetView(int pic_height, int pic_width, int view_height, int view_width) {
        float scale = Math.min((float) view_width / pic_width, (float) view_height / pic_height);
        matrix.setScale(scale, scale);
        matrix.postTranslate((view_width - pic_width * scale) / 2, (view_height - pic_height * scale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // A drag moves the picture only while a single finger is down.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - last_x, event.getY() - last_y);
            setImageMatrix(matrix);
        }
        last_x = event.getX();
        last_y = event.getY();
        return true;
    }
}
