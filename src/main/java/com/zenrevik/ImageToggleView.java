/*
 * An image view that keeps a checked flag for the Checkable interface. setChecked and toggle only
 * change the flag and never redraw, so callers set the background themselves, as
 * releaseActiveToggle does.
 */
package com.zenrevik;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/** An image button that stays checked or unchecked between presses. */
public class ImageToggleView extends ImageView implements Checkable {
	private boolean checked;

	public ImageToggleView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isChecked() {
		return this.checked;
	}

	public void setChecked(final boolean checked) {
		this.checked = checked;
	}

	public void toggle() {
		this.checked = !this.checked;
	}
}
