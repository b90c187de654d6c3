/*
 * Starts the instructions fader and marks the instructions visible. The startup delay is set only
 * when the fader is not already running.
 */
package com.zenrevik;

/** 
 * A runnable that shows the instructions.
 *
 */
class ConnectRunnable implements Runnable {
	final MainActivity activity;

	ConnectRunnable(final MainActivity mainActivity) {
		this.activity = mainActivity;
	}
	
	public void run() {
		if (!this.activity.instructionsFader.isRunning()) {
			this.activity.instructionsFader.setStartDelay(this.activity.startupDelay);
		}
		
		this.activity.instructionsFader.start();								
		this.activity.instructionsVisible = true;
	}
}
