/*
 * Shrinks the text by one pixel at a time after each layout until the text fits the width inside
 * the padding, with a floor below which it stops.
 */
package miletix.realcarauction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text view that shrinks its text size until the text fits its width.
 */
public class AutoFitTextView extends TextView {
	/**
	 * The floor is in pixels, because the loop sets the size in COMPLEX_UNIT_PX.
	 */
	private static final float MIN_TEXT_SIZE = 6;

	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		float size = getTextSize();
		// A width of zero, as before the first layout pass, skips the loop; 20 px text measuring
		// 120 in a 100 px width steps to 19, 18 and so on until it fits or reaches 6.
		while (width > 0 && size > MIN_TEXT_SIZE && getPaint().measureText(getText().toString()) > width) {
			size -= 1;
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
