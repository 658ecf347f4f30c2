/*
 * Provides a Button whose text turns dark gray while it is touched and returns to the color read
 * at construction on release or cancel.
 */
package com.welvavex.ag.nabu.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class WhiteBgButton extends Button {

	/**
	 * Read once when the button is built, so a text color set later is replaced by this value
	 * after the next touch.
	 */
	private transient int savedTextColor = 0; 
	
	public WhiteBgButton(Context context) {
		super(context);
		this.setupTouchFeedback();
	}

	public WhiteBgButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setupTouchFeedback();
	}

	public WhiteBgButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setupTouchFeedback();
	}
	
	private void setupTouchFeedback(){
		savedTextColor = this.getTextColors().getDefaultColor();
		this.setOnTouchListener(new OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				// Darken the text while pressed, restore it on release
				if (action == MotionEvent.ACTION_DOWN
						|| action == MotionEvent.ACTION_POINTER_DOWN
						|| action == MotionEvent.ACTION_MOVE) {
					WhiteBgButton.this.setTextColor(Color.DKGRAY);
				} else if (action == MotionEvent.ACTION_CANCEL
						|| action == MotionEvent.ACTION_POINTER_UP
						|| action == MotionEvent.ACTION_UP){
					WhiteBgButton.this.setTextColor(WhiteBgButton.this.savedTextColor);
				}
				
				// Returning false leaves the event to Button's own handling, so clicks and the
				// pressed state still work.
				return false;
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

}
