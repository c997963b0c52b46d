/*
 * After inflation, each child gets its segment background by position: the first gets left, the
 * last gets right and the rest get middle.
 */
package miletix.realcarauction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import miletix.realcarauction.R;

/**
 * A radio group shown as one segmented row: its buttons get the left, middle and right segment
 * backgrounds.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// The first test wins, so a lone child gets the left background; three children at 0,
			// 1 and 2 get left, middle and right. Children added after inflation get none.
			int background = (i == 0) ? R.drawable.segment_radio_left
					: (i == count - 1) ? R.drawable.segment_radio_right : R.drawable.segment_radio_middle;
			getChildAt(i).setBackgroundResource(background);
		}
	}
}
