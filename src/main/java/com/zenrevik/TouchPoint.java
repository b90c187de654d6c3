/*
 * A mutable float position of one stroke point, the unit that CubicDrawView.toPath joins into a
 * curve.
 */
package com.zenrevik;

/** A point of a stroke on the drawing surface. */
class TouchPoint {
	float x;
	float y;

	TouchPoint() {
	}

	TouchPoint(final float x, final float y) {
		this.x = x;
		this.y = y;
	}
}
