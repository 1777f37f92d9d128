package com.fenbetor.youjiaxing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * Platform NumberPicker whose value text can be made read-only, so the wheel is only scrolled and
 * never typed into.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * false blocks focus to the value text, so the soft keyboard never opens for it.
	 */
	public void setEditable(boolean editable) {
		// Both the group's focus rule and each EditText's own flags are switched, so that the
		// value text cannot take focus by a key press or by a touch.
		setDescendantFocusability(editable ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof EditText) {
				child.setFocusable(editable);
				child.setFocusableInTouchMode(editable);
			}
		}
	}
}
