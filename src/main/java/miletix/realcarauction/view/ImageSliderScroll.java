/*
 * Forwards each scroll position change to one optional listener after the base view has handled
 * it.
 */
package miletix.realcarauction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that reports every scroll to its listener.
 */
public class ImageSliderScroll extends HorizontalScrollView {
	public interface OnImageSliderScrollListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * Only one listener is kept: setting another replaces it, and null turns forwarding off.
	 */
	private OnImageSliderScrollListener onImageSliderScrollListener;

	public ImageSliderScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnImageSliderScrollListener(OnImageSliderScrollListener listener) {
		onImageSliderScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base call runs first, so the listener sees the view already at its new offset; l and
		// oldl are the new and old horizontal scroll positions.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onImageSliderScrollListener != null)
			onImageSliderScrollListener.onScrollChanged(l, t, oldl, oldt);
	}
}
