/*
 * Shows or hides two externally supplied arrow buttons depending on how far this horizontal
 * scroller is scrolled, rechecking after every scroll change and every layout pass. Both buttons
 * must be handed in through the setters before the first layout or scroll, because resetButton
 * uses them directly.
 */
package miletix.realcarauction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;

/**
 * Horizontal scroller that shows or hides its prev/next buttons
 * depending on the current scroll position.
 */
class ContainerScroll extends HorizontalScrollView {

	// properties
	private ImageButton btnNext = null;
	private ImageButton btnPrev = null;
	
	// constructor
	public ContainerScroll(Context context) {
		super(context);
	}	
	
    public ContainerScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	// setter, getter
	public ImageButton getBtnNext(){
		return btnNext;
	}
	public void setBtnNext(ImageButton btn){
		btnNext = btn;
	}
	
	public ImageButton getBtnPrev(){
		return btnPrev;
	}
	public void setBtnPrev(ImageButton btn){
		btnPrev = btn;
	}
	
	public void scrollToX(int x){
		scrollTo(x, 0);
	}
	public int getContentWidth(){
		// For a HorizontalScrollView the scroll range is the extent of its content, which callers
		// treat as the width of the scrolled row.
		return computeHorizontalScrollRange();
	}

	// methods
	@Override 
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
        resetButton();
	}
	
    @Override 
    protected void onLayout (boolean changed, int l, int t, int r, int b){
    	super.onLayout(changed, l, t, r, b);
    	
    	resetButton();
    }
    
    /**
     * Prev is hidden only at offset 0, and next once the visible right edge reaches the range:
     * offset 300, width 640 and range 940 hide next. INVISIBLE keeps each button's space in the
     * layout.
     */
    public void resetButton(){
    	int offset = computeHorizontalScrollOffset();
    	int range = computeHorizontalScrollRange();
    	int width = getWidth();
    	
    	if(offset == 0)
    		btnPrev.setVisibility(View.INVISIBLE);
    	else
    		btnPrev.setVisibility(View.VISIBLE);
    	
    	if(offset + width >= range)
    		btnNext.setVisibility(View.INVISIBLE);
    	else
    		btnNext.setVisibility(View.VISIBLE);
    }
}
