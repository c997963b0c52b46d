/*
 * Limits input by its Shift-JIS byte length, not its character count, using android:maxLength from
 * the layout attributes. A TextWatcher records the text and cursor before each edit and flags
 * whether the old text was exactly maxLength bytes. After the edit, it restores that snapshot when
 * the new text is not shorter, so deletions still go through once the limit is reached.
 */
package miletix.realcarauction.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

public class LimitedEditText extends EditText {
	/**
	 * Sentinel used when the layout gives no android:maxLength, or no attribute set is given.
	 */
	public static final int UNLIMITED = -100;
    private int maxLength = UNLIMITED;

    public LimitedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initComponents(attrs);
    }

    public LimitedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponents(attrs);
    }

    public LimitedEditText(Context context) {
        super(context);
        initComponents(null);
    }

    private void initComponents(AttributeSet attrs) {
    	if(attrs != null)
    		maxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", UNLIMITED);
    	
        super.addTextChangedListener(new TextWatcher(){

        	int beforeCursorPosition = 0;
        	boolean isMaxLength = false;
            String text;
        	
			@Override
			public void afterTextChanged(Editable s) {
				// revert to the previous text once the byte limit had been reached
				if(isMaxLength == true && s.toString().length() >= text.length()){
                    // The watcher detaches itself while restoring, so its own setText does not run
                    // it again. It then reattaches and clears the flag.
                    removeTextChangedListener(this);
                    setText(text);
                    setSelection(beforeCursorPosition);
                    addTextChangedListener(this);

                    isMaxLength = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				try {
					// In Shift-JIS an ASCII character is one byte and a full-width character two.
					// With maxLength 10, five full-width characters make 10 bytes and set the
					// flag.
					int lenBytes = s.toString().getBytes("Shift-JIS").length;
					text = s.toString();
					
					beforeCursorPosition = start;
					
					// Only an exact match sets the flag; text whose byte count is not exactly
					// maxLength leaves it false.
					isMaxLength = maxLength != UNLIMITED && lenBytes == maxLength;
				} catch (UnsupportedEncodingException e) {
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
        	
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }                      
}
