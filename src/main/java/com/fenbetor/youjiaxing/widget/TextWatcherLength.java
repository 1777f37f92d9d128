package com.fenbetor.youjiaxing.widget;

import android.text.Editable;
import android.widget.EditText;

public class TextWatcherLength extends TextWatcherAdapter {
	private EditText view;
	private int bytes;
	private int specLength;
	private int selectionStart;
	private int selectionEnd;

	public TextWatcherLength(EditText view, int length) {
		this.view = view;
		this.specLength = length;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The limit is counted in bytes of the platform default charset, not characters, so one
		// multi-byte character can exceed it on its own.
		bytes = s.toString().getBytes().length;
	}

	@Override
	public void afterTextChanged(Editable s) {

		selectionStart = view.getSelectionStart();
		selectionEnd = view.getSelectionEnd();
		if (bytes > specLength) {
			// Text set in code leaves the cursor at the start: the excess is then cut from the end.
			if (selectionStart < 1) {
				selectionStart = selectionEnd = s.length();
			}
			// Removes one character before the cursor through the selection end.
			s.delete(selectionStart - 1, selectionEnd);
			view.setText(s);
			view.setSelection(s.length());
		}
	}
}
