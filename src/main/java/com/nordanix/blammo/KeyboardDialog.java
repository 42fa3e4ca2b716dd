/*
 * Shows a single-line text field in a borderless dialog at the bottom of the screen and returns
 * its trimmed text to the BlammoRenderer. Every exit path calls dismissKeyboard, which hands the
 * text to renderer.dismissKeyboardDialog: the back key, the Done action, loss of window focus,
 * onBackPressed and onClick. No code here calls dismiss on the dialog.
 */
package com.nordanix.blammo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class KeyboardDialog extends Dialog implements
		android.view.View.OnClickListener {
	
	private BlammoRenderer mRenderer = null;
	private Context mContext = null;
	private EditText  mTxtInput = null;
	private TextView mTxtLabel = null;
	
	public KeyboardDialog(Context context, BlammoRenderer renderer, String content, String hint) {
		super(context);

		mContext=context;
		mRenderer=renderer;
		
		getWindow().setGravity( Gravity.BOTTOM );
		// requestFeature must come before setContentView below, because Android rejects window
		// features once content is set.
		getWindow().requestFeature( Window.FEATURE_NO_TITLE );

		// With no dimming and a transparent background, only the text field is drawn over the
		// game.
		getWindow().clearFlags (WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		
        setContentView(createKeyboardView(content,hint));
	}
	
	private void dismissKeyboard()
	{
		// The text is trimmed first, so "  hi " reaches the renderer as "hi". Several paths can
		// call this for one edit.
		String input = mTxtInput.getText().toString().trim();
		mRenderer.dismissKeyboardDialog(input);
	}
	
	protected View createKeyboardView(String content, String hint) {
		mTxtInput = new EditText(mContext) 
		{				
			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event) 
			{	
				// Back hands the text over but is still passed on to the default handling; the
				// search key is consumed and ignored.
				if( keyCode == KeyEvent.KEYCODE_BACK ) 
				{   	
					dismissKeyboard();
				}
				if( keyCode == KeyEvent.KEYCODE_SEARCH ) 
				{   
					return true;
				}
				return super.onKeyPreIme(keyCode, event);
			}			
			
			
			@Override
			public void onWindowFocusChanged(boolean hasWindowFocus) 
			{
				super.onWindowFocusChanged(hasWindowFocus);
		        
				// Gaining window focus opens the soft keyboard on this field, and losing it counts
				// as finishing input.
				if( hasWindowFocus == true )
				{
			        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			        imm.showSoftInput(this, 0);
				}
				else
				{
					dismissKeyboard();
				}
			}
	    };
	    
	    mTxtInput.setImeOptions(EditorInfo.IME_ACTION_DONE );
	    // Empty content shows the hint in grey instead of text.
	    if( content == null || content.isEmpty())
	    {
	        mTxtInput.setHint(hint);
	    	mTxtInput.setHintTextColor(Color.GRAY);
	    }
	    else
	    	mTxtInput.setText(content);
	    mTxtInput.setInputType(InputType.TYPE_CLASS_TEXT);
	    mTxtInput.setClickable(true);

		mTxtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            if (actionId == EditorInfo.IME_ACTION_DONE) 
		            {
		            	dismissKeyboard();
		            }
		            // Returning false lets the default Done handling continue after the text is
		            // handed over.
		            return false;
		        }
		    });
		
		mTxtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if( hasFocus == true )
				{
					// Keeps the soft keyboard shown whenever the field has focus.
					getWindow().setSoftInputMode( android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
				
				
			}
		});

	    return mTxtInput;
	}
	
	
	@Override
    public void onBackPressed()
    {			
		dismissKeyboard();
	}
	

	public void onClick(View v) {
		dismissKeyboard();
	}
}
