/*
 * Handles presses on the toolbar buttons. Each press first retries the UDP connection check, then
 * highlights the button and sends the matching command, with MainActivity.history[1] and
 * history[2] as its position arguments. The mouseDown and shift buttons act as toggles, so their
 * highlight stays after release, while the other buttons lose it on ACTION_UP.
 */
package com.zenrevik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

class ButtonTouchListener implements View.OnTouchListener {
	final MainActivity activity;
	private final Activity mActivity;

	ButtonTouchListener(final MainActivity mainActivity, final Activity activity) {
		this.activity = mainActivity;
		this.mActivity = activity;
	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(final View button, final MotionEvent event) {
		// The connection check repeats on every touch for as long as UdpConnection.serverResponded
		// stays false.
		if (!UdpConnection.serverResponded) {
			UdpConnection.checkConnection(this.mActivity);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			MainActivity.releaseActiveToggle(this.activity, button.getId());
			button.setBackgroundColor(this.activity.getResources().getColor(R.color.highlightWhenPressed));

			switch (button.getId()) {
			case R.id.mouseDown:
				((ImageToggleView)button).toggle();		
				MainActivity.onToggleClicked(this.activity, button);
				break;
			case R.id.shift_button:
				((ImageToggleView)button).toggle();
				// The state after toggling picks the command: checked sends cmdShiftDown and
				// unchecked sends cmdShiftUp.
				if (((ImageToggleView)button).isChecked()) {
					this.activity.sendCommand(this.activity.cmdShiftDown, MainActivity.history[1], MainActivity.history[2]); 
				} else {
					this.activity.sendCommand(this.activity.cmdShiftUp, MainActivity.history[1], MainActivity.history[2]); 
				}
				MainActivity.onToggleClicked(this.activity, button); 
				break;
			case R.id.undo:
				this.activity.sendCommand(this.activity.cmdUndo, MainActivity.history[1], MainActivity.history[2]);
				break;
			case R.id.redo:
				this.activity.sendCommand(this.activity.cmdRedo, MainActivity.history[1], MainActivity.history[2]);
				break;
			}
			break;		
		case MotionEvent.ACTION_UP:
			// The toggle buttons skip the reset so their highlight stays after the finger lifts.
			// Every other button, including undo and redo, goes back to transparent.
			switch (button.getId()) {
			case R.id.mouseDown:
				break;
			case R.id.shift_button: 
				break;
			default:
				button.setBackgroundColor(this.activity.getResources().getColor(R.color.transparent));
			}
			break;		
		}
		// Returning true consumes every event, including ACTION_MOVE and ACTION_CANCEL, which get
		// no other handling here.
		return true;
	}
}
