package com.zenrevik;

import android.view.View;

class MainClickListener implements View.OnClickListener {
	final MainActivity activity;

	MainClickListener(final MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	/**
	 * Any click on the attached view opens the settings dialog.
	 */
	public void onClick(final View v) {
		this.activity.showSettingsDialog();
	}
}
