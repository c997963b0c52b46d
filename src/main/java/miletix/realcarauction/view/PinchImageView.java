/*
 * Passes every touch to a ScaleGestureDetector. Its scale callback multiplies a kept Matrix by
 * each pinch step and applies that matrix to the image.
 */
package miletix.realcarauction.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that zooms its image with a two-finger pinch.
 */
public class PinchImageView extends ImageView {
	/**
	 * Collects every pinch step, so the factors multiply: two steps of 1.1 give 1.21.
	 */
	private final Matrix imageMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;

	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The MATRIX scale type lets setImageMatrix take effect, and it is switched on at
				// the first pinch.
				setScaleType(ScaleType.MATRIX);
				imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				setImageMatrix(imageMatrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Returning true claims the whole gesture, so the later move events also reach the
		// detector.
		return true;
	}
}
