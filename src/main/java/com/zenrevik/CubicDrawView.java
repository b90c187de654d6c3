/*
 * Keeps the stroke in progress as a list of points and the finished strokes as prebuilt paths, and
 * draws both with one round-capped paint. Points are added to touchPoints while a pointer draws.
 * endStroke turns them into a path and empties the list. clear drops everything and redraws, as
 * when the drawing fades. toPath smooths every stroke; the current one is rebuilt on each draw,
 * while finished ones are built once.
 */
package com.zenrevik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing surface. Each stroke is drawn as a smooth cubic path through its points, and
 * finished strokes stay until the drawing fades.
 */
public class CubicDrawView extends View {
	// Seconds after the first stroke began until the drawing fades
	static int fadeTime = 5;

	// The stroke being drawn
	List<TouchPoint> touchPoints = new ArrayList<TouchPoint>();
	// The finished strokes, each built into its path once
	private final List<Path> strokes = new ArrayList<Path>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CubicDrawView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.paint.setColor(context.getResources().getColor(R.color.stroke));
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeCap(Paint.Cap.ROUND);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		// The width is 4 dp in pixels, for example 8 px at density 2.
		this.paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
	}

	static int getFadeTime() {
		return fadeTime;
	}

	void endStroke() {
		// An empty stroke is skipped, so no empty path is kept.
		if (!this.touchPoints.isEmpty()) {
			this.strokes.add(toPath(this.touchPoints));
			this.touchPoints.clear();
		}
	}

	void clear() {
		this.strokes.clear();
		this.touchPoints.clear();
		this.invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		for (final Path stroke : this.strokes) {
			canvas.drawPath(stroke, this.paint);
		}
		// The stroke in progress is rebuilt on every frame because its points keep changing. With
		// no points, toPath returns an empty path and nothing shows.
		canvas.drawPath(toPath(this.touchPoints), this.paint);
	}

	/** A Catmull-Rom spline through the points, as cubic Bézier segments. */
	private static Path toPath(final List<TouchPoint> points) {
		final Path path = new Path();
		// A single point gives a path with only a moveTo and no segment.
		if (points.isEmpty()) {
			return path;
		}
		path.moveTo(points.get(0).x, points.get(0).y);
		final int last = points.size() - 1;
		for (int i = 1; i <= last; i++) {
			// At the ends the neighbour indices are clamped, so the first segment uses from as its
			// own previous point and the last uses to as its own next point. With points (0,0),
			// (6,0) and (12,6), the first segment's control points are (0+(6-0)/6, 0) = (1,0) and
			// (6-(12-0)/6, 0-(6-0)/6) = (4,-1).
			final TouchPoint before = points.get(Math.max(i - 2, 0));
			final TouchPoint from = points.get(i - 1);
			final TouchPoint to = points.get(i);
			final TouchPoint after = points.get(Math.min(i + 1, last));
			path.cubicTo(from.x + (to.x - before.x) / 6, from.y + (to.y - before.y) / 6,
					to.x - (after.x - from.x) / 6, to.y - (after.y - from.y) / 6, to.x, to.y);
		}
		return path;
	}
}
