/*
 * Shows one button per place in a horizontally scrolling ContainerScroll and passes that scroller
 * its prev/next arrows. setPlaces rebuilds the buttons and reapplies the current selection.
 * setSelectedIndex restyles the old and new buttons and starts a ScrollTask. The task waits off
 * the UI thread until the scroller has a width. Back on the UI thread, it shrinks this view when
 * the row is narrower than the scroller, then scrolls the selected button into view. setPlaces
 * must run before any selection, since selecting reads places and buttonList.
 */
package miletix.realcarauction.view;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import miletix.realcarauction.HTTPInfo.PlaceInfo;
import miletix.realcarauction.R;
import miletix.realcarauction.commons.Utilities;

public class PlacesView extends RelativeLayout {

	// properties
	private ImageButton btnPrev = null;
	private ImageButton btnNext = null;
	private ContainerScroll scroller = null;
	private LinearLayout scrollContent = null;
	private ArrayList<PlaceInfo> places = null;
	private ArrayList<Button> buttonList = null;
	/**
	 * -1 means nothing selected; the value survives setPlaces, which reapplies it to the new
	 * buttons.
	 */
	private int selectedIndex = -1;
	private OnPlaceSelectedListener onPlaceSelectedListener = null;
	
	// constructors
	public PlacesView(Context context){
		super(context);
		
		initView(context);
	}
	
    public PlacesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initView(context);
    }

    public PlacesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initView(context);
    }
    
    // setter, getter
	public ArrayList<PlaceInfo> getPlaces() {
		return places;
	}

	public void setPlaces(ArrayList<PlaceInfo> places) {
		this.places = places;
		// Each call starts a fresh button list and empties the row, so old buttons are dropped.
		buttonList = new ArrayList<Button>();
		scrollContent.removeAllViews();
		for(int i = 0;i < places.size();i++){
			Button btn = new Button(getContext());
			btn.setText(places.get(i).getName());
			// The tag is the zero-based list position that btnPlaceClick reads back.
			btn.setTag(i);
			btn.setTextColor(Color.BLACK);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			btn.setGravity(Gravity.CENTER);
			btn.setPadding((int)Utilities.convertDpToPixel(10, getContext()), 0, (int)Utilities.convertDpToPixel(10, getContext()), 0);
			btn.setBackgroundResource(R.drawable.standard_button);
	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	        // A 1px left margin leaves a thin gap between adjacent buttons.
	        lp.leftMargin = 1;
	        lp.rightMargin = 0;
			btn.setLayoutParams(lp);
			btn.setOnClickListener(btnPlaceClick);
			scrollContent.addView(btn);
			buttonList.add(btn);
		}
		
		// If the old index is out of range for the new list, no button is highlighted but the
		// index is kept.
		setSelectedIndex(getSelectedIndex());
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		// The range is checked against places, and buttonList is indexed with it; both have one
		// entry per place.
		if(this.selectedIndex >= 0 && this.selectedIndex < places.size()){
			buttonList.get(this.selectedIndex).setBackgroundResource(R.drawable.standard_button);
			buttonList.get(this.selectedIndex).setTextColor(Color.BLACK);
		}
		
		this.selectedIndex = selectedIndex;
		if(this.selectedIndex >= 0 && this.selectedIndex < places.size()){
			buttonList.get(this.selectedIndex).setBackgroundResource(R.drawable.standard_button_pressed);
			buttonList.get(this.selectedIndex).setTextColor(Color.WHITE);
		}

		// Runs even for -1; the task then only adjusts the width and arrows.
		scrollToPlaceIndex(this.selectedIndex);
	}

	public OnPlaceSelectedListener getOnPlaceSelectedListener() {
		return onPlaceSelectedListener;
	}

	public void setOnPlaceSelectedListener(
			OnPlaceSelectedListener onPlaceSelectedListener) {
		this.onPlaceSelectedListener = onPlaceSelectedListener;
	}
    
    // methods
	private void initView(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_places, this);
		
		btnPrev = (ImageButton)findViewById(R.id.btnPrev);
		btnNext = (ImageButton)findViewById(R.id.btnNext);
		scroller = (ContainerScroll)findViewById(R.id.scroller);
		scrollContent = (LinearLayout)findViewById(R.id.scrollContent);
		
        scroller.setHorizontalScrollBarEnabled(false);
        // The scroller calls resetButton on every layout and scroll, so it needs both arrows
        // before it is first laid out.
        scroller.setBtnNext(btnNext);
        scroller.setBtnPrev(btnPrev);
	}
	
	private OnClickListener btnPlaceClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			setSelectedIndex(((Integer)v.getTag()));
			
			if(onPlaceSelectedListener != null)
				onPlaceSelectedListener.onPlaceSelected((Integer)v.getTag());
			
		}
	};
	
	public void scrollToPlaceIndex(int placeIndex){
		// A new task is made per call because an AsyncTask can be executed only once.
		ScrollTask task = new ScrollTask();
		task.execute(placeIndex);
	}
    
    // inner classes
    private class ScrollTask extends AsyncTask<Integer, Void, Integer>{

		@Override
		protected Integer doInBackground(Integer... indexs) {
			// wait until the scroller has been laid out
			// (sleeping each turn makes the width, set on the UI thread, be read afresh)
			while(scroller.getWidth() <= 0){ try { Thread.sleep(10); } catch (InterruptedException e) { break; } }
			
			return indexs[0];
		}

		@Override
		protected void onPostExecute(Integer placeIndex) {
			int contentWidth = scroller.getContentWidth();
	        int scrollWidth = scroller.getWidth();
	        int offset = scroller.getScrollX();

	        // When the row is narrower than the scroller, this view shrinks by the difference. A
	        // view of 700, scroller of 640 and content of 400 give 700 - 640 + 400 = 460. This
	        // relies on the view's layout params being RelativeLayout params.
	        if(scrollWidth - contentWidth > 0)
	        {
	        	RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)getLayoutParams();
	        	param.width = getWidth() - scrollWidth + contentWidth;
	        	setLayoutParams(param);
	        	
	        	scroller.resetButton();
	        }

			// Indexes outside the button list, including -1, skip the scroll.
			if(placeIndex >= 0 && placeIndex < buttonList.size()){
				Button currentButton = buttonList.get(placeIndex);
				
		    	// Scrolls only when the button starts at or past the visible right edge, with 5px
		    	// tolerance. The scroll puts the button's left at the left edge: offset 0, width
		    	// 640 and left 700 give scrollTo(700).
		    	if(currentButton.getLeft() >= offset + scrollWidth - 5){
		    		scroller.scrollTo(buttonList.get(placeIndex).getLeft(), 0);
		    	}
			}
		}
    	
    }
    
    public interface OnPlaceSelectedListener {
        /**
         * placeIndex is the zero-based position in the list given to setPlaces.
         */
        void onPlaceSelected(int placeIndex);
    }
}
