package com.fenbetor.youjiaxing.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Watches the layout of the activity's root view and reports when the soft keyboard opens or
 * closes. The keyboard is taken as open when the visible area is more than 100 px shorter than the
 * root view.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed();
	}

	private static final int KEYBOARD_MIN_HEIGHT = 100;

	private final List<SoftKeyboardStateListener> mListeners = new LinkedList<SoftKeyboardStateListener>();
	private final View mActivityRootView;
	private boolean mIsSoftKeyboardOpened;

	public SoftKeyboardStateHelper(View activityRootView) {
		mActivityRootView = activityRootView;
		mActivityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		mActivityRootView.getWindowVisibleDisplayFrame(r);
		// The whole height hidden from the window counts as the keyboard. With a root height of
		// 1920 and a visible frame 1100 high, 820 is reported.
		int heightDiff = mActivityRootView.getRootView().getHeight() - (r.bottom - r.top);
		// Only changes of state notify the listeners. A difference of exactly 100 neither opens
		// nor closes, and repeated layouts in the same state stay silent.
		if (!mIsSoftKeyboardOpened && heightDiff > KEYBOARD_MIN_HEIGHT) {
			mIsSoftKeyboardOpened = true;
			for (SoftKeyboardStateListener listener : mListeners) {
				listener.onSoftKeyboardOpened(heightDiff);
			}
		} else if (mIsSoftKeyboardOpened && heightDiff < KEYBOARD_MIN_HEIGHT) {
			mIsSoftKeyboardOpened = false;
			for (SoftKeyboardStateListener listener : mListeners) {
				listener.onSoftKeyboardClosed();
			}
		}
	}

	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		mListeners.add(listener);
	}
}
