/*
 * Builds a slider of up to five images in an ImageSliderScroll with prev/next buttons, sizing
 * every slot so two images fit across the screen. The caller sets the count with setTotalImage,
 * fills slots with setImage1 to setImage5, then calls initBtnState, which copies the slot width
 * into imgWidth. Until then, paging steps use a width of 0. Each page step is one slot of imgWidth
 * + 20 pixels. The scroll listener and the button clicks both update currentPosition, and
 * getCurrentIndexByPostion maps that position back to a slot index. Image clicks report the slot's
 * one-based tag.
 */
package miletix.realcarauction.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import miletix.realcarauction.R;
import miletix.realcarauction.commons.Utilities;

public class ImageSliderView extends RelativeLayout {

	// properties
	private ImageButton btnPrev = null;
	private ImageButton btnNext = null;
	private ImageSliderScroll scrollView = null;
	private LinearLayout scrollContent = null;
	private ImageView imgImage1 = null;
	private ImageView imgImage2 = null;
	private ImageView imgImage3 = null;
	private ImageView imgImage4 = null;
	private ImageView imgImage5 = null;
	/**
	 * Set only through setTotalImage; the buttons appear only with three or more images, and the
	 * scroll listener changes them only with more than two.
	 */
	private int totalImages = 0;
	/**
	 * Stays 0 until initBtnState copies it from imgImage1's layout width.
	 */
	private int imgWidth = 0;
	/**
	 * Last slot index found; getCurrentIndexByPostion falls back to it when no slot interval
	 * matches.
	 */
	private int currentIndex = 0;
	/**
	 * Last known horizontal scroll offset in pixels, written by the scroll listener and by each
	 * arrow click.
	 */
	private int currentPosition = 0;
	
	private OnImageClickedListener onImageClickedListener;
	
	// constructors
	public ImageSliderView(Context context) {
		super(context);
		
		initView(context);
	}
	
    public ImageSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initView(context);
    }

    public ImageSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initView(context);
    }
    
    // setter, getter
    public void setOnImageClickedListener(OnImageClickedListener listener) {
    	this.onImageClickedListener = listener;
    }

    public OnImageClickedListener getOnImageClickedListener() {
    	return onImageClickedListener;
    }

    // methods
    public void initView(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_image_slider, this);
		
		scrollView = (ImageSliderScroll)findViewById(R.id.scrollView);
		scrollContent = (LinearLayout)findViewById(R.id.scrollContent);
		imgImage1 = (ImageView)findViewById(R.id.imgImage1);
		imgImage2 = (ImageView)findViewById(R.id.imgImage2);
		imgImage3 = (ImageView)findViewById(R.id.imgImage3);
		imgImage4 = (ImageView)findViewById(R.id.imgImage4);
		imgImage5 = (ImageView)findViewById(R.id.imgImage5);
		btnNext = (ImageButton)findViewById(R.id.btnNext);
		btnPrev = (ImageButton)findViewById(R.id.btnPrev);
		
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOnImageSliderScrollListener(imageSliderScrollListener);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics display = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(display);
        
        // Screen width minus 10dp on each side; each image gets half of that after a 10dp gap. For
        // a 1080px screen where 10dp is 30px: (1080 - 60 - 30) / 2 = 495px.
        float scrollContentWidth = display.widthPixels - Utilities.convertDpToPixel(10, context) * 2;
        ViewGroup.LayoutParams params = imgImage1.getLayoutParams();
        params.width = (int)(scrollContentWidth - Utilities.convertDpToPixel(10, context)) / 2;
        params.height = LayoutParams.WRAP_CONTENT;
        imgImage1.setLayoutParams(params);
        // Tags 1 to 5 are the one-based indexes that imgImagesClick passes to the listener.
        imgImage1.setTag(1);
        imgImage1.setOnClickListener(imgImagesClick);

        params = imgImage2.getLayoutParams();
        params.width = (int)(scrollContentWidth - (int)Utilities.convertDpToPixel(10, context)) / 2;
        params.height = LayoutParams.WRAP_CONTENT;
        imgImage2.setLayoutParams(params);
        imgImage2.setTag(2);
        imgImage2.setOnClickListener(imgImagesClick);
        
        params = imgImage3.getLayoutParams();
        params.width = (int)(scrollContentWidth - (int)Utilities.convertDpToPixel(10, context)) / 2;
        params.height = LayoutParams.WRAP_CONTENT;
        imgImage3.setLayoutParams(params);
        imgImage3.setTag(3);
        imgImage3.setOnClickListener(imgImagesClick);
        
        params = imgImage4.getLayoutParams();
        params.width = (int)(scrollContentWidth - (int)Utilities.convertDpToPixel(10, context)) / 2;
        params.height = LayoutParams.WRAP_CONTENT;
        imgImage4.setLayoutParams(params);
        imgImage4.setTag(4);
        imgImage4.setOnClickListener(imgImagesClick);
        
        params = imgImage5.getLayoutParams();
        params.width = (int)(scrollContentWidth - (int)Utilities.convertDpToPixel(10, context)) / 2;
        params.height = LayoutParams.WRAP_CONTENT;
        imgImage5.setLayoutParams(params);
        imgImage5.setTag(5);
        imgImage5.setOnClickListener(imgImagesClick);
        
        btnPrev.setOnClickListener(btnPrevClick);
        btnNext.setOnClickListener(btnNextClick);
        
        // Slots 3 to 5 stay GONE until a non-null bitmap arrives, and both arrows stay GONE until
        // initBtnState decides.
        imgImage3.setVisibility(View.GONE);
        imgImage4.setVisibility(View.GONE);
        imgImage5.setVisibility(View.GONE);
        
        btnPrev.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
    }
    
    private OnClickListener btnPrevClick = new OnClickListener(){
    	@Override
    	public void onClick(View v) {
    		// Recomputing the index from the position makes manual swipes count. The target is
    		// index * (imgWidth + 20) - 10: with width 495, going from 2 to 1 gives 505. Index 0
    		// gives -10, which HorizontalScrollView.scrollTo clamps to 0.
    		currentIndex = getCurrentIndexByPostion();
			if(currentIndex > 0){
				currentIndex--;
				int nextPosition = currentIndex * (imgWidth + 20) - 10;
				// Storing the target at once lets a quick second click step on from it, even
				// before the scroll callback reports the new offset.
				currentPosition = nextPosition; 
				scrollView.scrollTo(nextPosition, 0);
			}
    	}
    };

    private OnClickListener btnNextClick = new OnClickListener(){
    	@Override
    	public void onClick(View v) {
    		currentIndex = getCurrentIndexByPostion();
    		// The index may grow up to totalImages; a target past the content end is clamped by
    		// scrollTo.
    		if(currentIndex < totalImages){
				currentIndex++;
				int nextPosition = currentIndex * (imgWidth + 20) - 10;
				currentPosition = nextPosition; 
				scrollView.scrollTo(nextPosition, 0);
			}
    	}
    };
    
    private OnClickListener imgImagesClick = new OnClickListener(){
    	@Override
    	public void onClick(View v) {
    		if(onImageClickedListener != null){
    			onImageClickedListener.onImageClicked((Integer)(v.getTag()));
    		}
    	}
    };
    
    private ImageSliderScroll.OnImageSliderScrollListener imageSliderScrollListener = new ImageSliderScroll.OnImageSliderScrollListener(){
		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			// The hiding point is (totalImages - 2) * (imgWidth + 20) - 20. With five images of
			// 495px that is 3 * 515 - 20 = 1525, so offsets of 1525 or more hide next. Offset 0
			// hides prev.
			currentPosition = l;
			
			// With two or fewer images the arrows are left as initBtnState set them.
			if(totalImages > 2){
				int maxPosition = (totalImages - 2) * (imgWidth + 20) - 20;
				
				if(l == 0){
					btnNext.setVisibility(View.VISIBLE);
					btnPrev.setVisibility(View.INVISIBLE);
				} else if(l >= maxPosition){
					btnPrev.setVisibility(View.VISIBLE);
					btnNext.setVisibility(View.INVISIBLE);
				} else {
					btnNext.setVisibility(View.VISIBLE);
					btnPrev.setVisibility(View.VISIBLE);
				}
			}
		}
    };
    
    // finds the image index whose slot contains the current scroll position
    private int getCurrentIndexByPostion(){
    	// Slot i owns the open interval from i*(w+20)-10 to (i+1)*(w+20)-10. With w 495, offset
    	// 600 is slot 1, since 505 < 600 < 1020. An offset exactly on a boundary, such as 505,
    	// matches no slot and keeps currentIndex. Indexes 0 to 5 are tried.
    	int returnVal = currentIndex;
    	int i = 0;
    	for(i = 0;i <= 5;i++){
    		if(currentPosition > (i * (imgWidth + 20) - 10) && currentPosition < ((i + 1) * (imgWidth + 20) - 10)){
    			returnVal = i;
    			break;
    		}
    	}
    	
    	return returnVal;
    }
    
    public void setTotalImage(int total){
    	totalImages = total;
    }
    
    public int getTotalImage(){
    	return totalImages;
    }
    
    /**
     * Reads the width initView already set, so it works before layout. Three or more images show
     * only next and jump to the left edge; fewer hide both arrows entirely.
     */
    public void initBtnState(){
        ViewGroup.LayoutParams imgLayout = imgImage1.getLayoutParams();
        imgWidth = imgLayout.width;
        
    	if(totalImages >= 3){
            btnPrev.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            scrollView.fullScroll(View.FOCUS_LEFT);
    	} else {
            btnPrev.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
    	}
    }
    
    public void setImage1(Bitmap image){
    	imgImage1.setImageBitmap(image);
    }

    public void setImage2(Bitmap image){
    	imgImage2.setImageBitmap(image);
    }

    /**
     * A null bitmap hides the slot with GONE, so it takes no space. setImage1 and setImage2 never
     * change visibility.
     */
    public void setImage3(Bitmap image){
    	if(image != null){
	    	imgImage3.setImageBitmap(image);
	    	imgImage3.setVisibility(View.VISIBLE);
    	} else {
	    	imgImage3.setVisibility(View.GONE);
    	}
    }
	
    public void setImage4(Bitmap image){
    	if(image != null){
	    	imgImage4.setImageBitmap(image);
	    	imgImage4.setVisibility(View.VISIBLE);
    	} else {
	    	imgImage4.setVisibility(View.GONE);
    	}
    }

    public void setImage5(Bitmap image){
    	if(image != null){
	    	imgImage5.setImageBitmap(image);
	    	imgImage5.setVisibility(View.VISIBLE);
    	} else {
	    	imgImage5.setVisibility(View.GONE);
    	}
    }
    
    // inner classes
    public interface OnImageClickedListener {
    	/**
    	 * imageIndex is one-based, from 1 to 5.
    	 */
    	void onImageClicked(int imageIndex);
    }
}
