/*
 * Returns false for every touch, so events are never consumed here and pass on to the view's own
 * handling.
 */
package com.zenrevik;

import android.view.MotionEvent;
import android.view.View;

class NoOpTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	NoOpTouchListener(final MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	public boolean onTouch(final View v, final MotionEvent ev) {
		return false;
	}
}
