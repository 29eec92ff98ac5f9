/*
 * Shows one picture from the app's assets in a MatrixImageView, sized against the display in
 * pixels. The file name comes from the "JPG_NAME" extra and is looked up under the kaisetu_pic
 * folder. If opening the asset fails, the view is left with no image.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.IOException;
import java.io.InputStream;

public class KaisetuPicActivity extends Activity {

	private int disp_width = 0;
	private int disp_height = 0;
	private int pic_width = 0;
	private int pic_height = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kaisetupic);
		
		Display disp = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		disp.getMetrics(dm);
		this.disp_height = dm.heightPixels;
		this.disp_width = dm.widthPixels;
		
		String jpg_name = getIntent().getStringExtra("JPG_NAME");
		MatrixImageView miv = findViewById(R.id.kaisetupic_miv);
		cleanupView(miv);
		try {
			InputStream is = getResources().getAssets().open("kaisetu_pic/" + jpg_name);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			this.pic_height = bitmap.getHeight();
			this.pic_width = bitmap.getWidth();
			// Passes picture height and width, then display height and width, in that order,
			// before the bitmap is set.
			miv.resetView(pic_height, pic_width, this.disp_height, this.disp_width);
			miv.setImageBitmap(bitmap);
		} catch (IOException e) {
			
		}
	}
	

	/**
	 * Clears drawables from image views and seek bars, then walks every child of a view group
	 * recursively. System.gc() is requested once for each view visited, not once per tree.
	 */
	public static final void cleanupView(View view) {

		if (view instanceof ImageButton) {
			((ImageButton) view).setImageDrawable(null);
		} else if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof SeekBar) {
			SeekBar v = (SeekBar) view;
			v.setProgressDrawable(null);
			v.setThumb(null);
		}
		if (view instanceof ViewGroup) {
			final ViewGroup viewGroup = (ViewGroup) view;
			int count = viewGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				cleanupView(viewGroup.getChildAt(i));
			}
		}
		System.gc();
	}
}
