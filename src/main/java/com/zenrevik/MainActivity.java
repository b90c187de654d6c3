/*
 * Sets up the launcher screen, gives touch listeners to the drawing surface and command buttons,
 * and sends pointer activity as text commands of the form "cmd x y" over UDP. The listeners are
 * given the activity, and the static helpers take it as a parameter; both work on its shared touch
 * fields: pointer ids, drawing, toggleActive and the last position. onCreate loads the saved
 * server and fade settings before it starts the inventory check and the connection check, so both
 * use the saved values. fadeRunnable clears the drawing and resets firstStrokeTime, so the next
 * stroke starts a new fade period.
 */
package com.zenrevik;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.zenrevik.util.BillingInventoryActivity;
import com.zenrevik.util.BuyItemsActivity;

/**
 * The launcher screen: the drawing surface, the instructions over it and the command buttons.
 * Touches and button presses become commands for the desktop server.
 */
public class MainActivity extends FragmentActivity implements SettingsListener {
	// Command codes, the first number of every message to the server
	static final int cmdShiftDown = 1;
	static final int cmdShiftUp = 2;
	static final int cmdUndo = 3;
	static final int cmdRedo = 4;
	static final int cmdScroll = 5;
	static final int cmdDown = 6;
	static final int cmdUp = 7;
	static final int cmdMove = 8;

	// The last command sent: {command, x, y}
	static int[] history = new int[3];

	/**
	 * The handler is bound to the looper of the thread that builds the activity, which is the main
	 * thread.
	 */
	final Handler handler = new Handler();
	final Runnable fadeRunnable = new Runnable() {
		public void run() {
			MainActivity.this.drawingArea.clear();
			// Resetting to 0 lets onPointerDown start a new fade period with the next stroke.
			MainActivity.this.firstStrokeTime = 0;
		}
	};
	CubicDrawView drawingArea;
	ObjectAnimator instructionsFader;
	final long startupDelay = 500;

	// Touch state shared by the touch listeners
	int secondaryPointerId = -1;
	/**
	 * -1 means no pointer; onPointerUp sets it back to -1.
	 */
	int activePointerId = -1;
	boolean pendingAction;
	boolean toggleActive;
	boolean drawing;
	boolean instructionsVisible;
	int lastX;
	int lastY;

	// When the drawing's first stroke began (uptime), 0 while nothing is drawn
	private long firstStrokeTime;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);
		// The application context is stored, not the activity, so AppConfig's static field does
		// not keep this activity alive after it is gone.
		AppConfig.context = this.getApplicationContext();

		this.drawingArea = (CubicDrawView) this.findViewById(R.id.drawingArea);
		this.drawingArea.setOnTouchListener(new CanvasTouchListener(this, this));
		for (final int id : new int[] { R.id.mouseDown, R.id.shift_button, R.id.undo, R.id.redo }) {
			this.findViewById(id).setOnTouchListener(new ButtonTouchListener(this, this));
		}
		this.findViewById(R.id.settings).setOnClickListener(new MainClickListener(this));

		// The instructions fade in, stay a while and fade out again.
		final View instructions = this.findViewById(R.id.instructions);
		instructions.setOnTouchListener(new NoOpTouchListener(this));
		// Five evenly spaced keyframes: the instructions fade in over the first quarter of the
		// animation's progress, stay fully shown until three quarters, then fade out.
		this.instructionsFader = ObjectAnimator.ofFloat(instructions, "alpha", 0f, 1f, 1f, 1f, 0f);
		this.instructionsFader.setDuration(6000);
		this.instructionsFader.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(final Animator animation) {
				// The flag goes false once the fade has run to its end.
				MainActivity.this.instructionsVisible = false;
			}
		});

		// Each value falls back to the current static value when nothing has been saved yet;
		// saveSettings writes the same three keys.
		final SharedPreferences settings = this.getSharedPreferences("settings", MODE_PRIVATE);
		UdpConnection.serverAddress = settings.getString("ip", UdpConnection.serverAddress);
		UdpConnection.port = settings.getInt("port", UdpConnection.port);
		CubicDrawView.fadeTime = settings.getInt("fadeTime", CubicDrawView.fadeTime);

		// Check whether the upgrade is owned, and whether the server answers.
		this.startActivity(new Intent(this, BillingInventoryActivity.class));
		UdpConnection.checkConnection(this);
	}

	void sendCommand(final int cmd, final int x, final int y) {
		// A fresh array replaces the old one on each send, so a reader holding the previous array
		// never sees it change.
		history = new int[] { cmd, x, y };
		// For example, cmdMove at (120, 130) gives the message "8 120 130".
		new SendMessageTask().execute(cmd + " " + x + " " + y);
	}

	/** The pointer becomes the drawing pointer, and its position the first point of a stroke. */
	static void onPointerDown(final MainActivity a, final int pointerId, final int x, final int y) {
		a.activePointerId = pointerId;
		a.drawing = true;
		a.lastX = x;
		a.lastY = y;
		// Only the first stroke of a drawing sets the start time, so the fade counts from it and
		// later strokes do not extend it.
		if (a.firstStrokeTime == 0) {
			a.firstStrokeTime = SystemClock.uptimeMillis();
		}
		a.drawingArea.touchPoints.add(new TouchPoint(x, y));
	}

	static void onPointerEvent(final MainActivity a, final int index, final MotionEvent ev) {
		// Coordinates are truncated to ints, so (12.7, 3.2) becomes (12, 3).
		onPointerDown(a, ev.getPointerId(index), (int) ev.getX(index), (int) ev.getY(index));
	}

	static void onPointerUp(final MainActivity a, final int x, final int y) {
		// This does not call endStroke; the stroke's points stay in touchPoints.
		a.drawing = false;
		a.activePointerId = -1;
		a.lastX = x;
		a.lastY = y;
	}

	/** Unchecks the checked toggle other than the one with the given id. */
	static void releaseActiveToggle(final MainActivity a, final int id) {
		// Only mouseDown and shift_button are toggles here.
		for (final int toggleId : new int[] { R.id.mouseDown, R.id.shift_button }) {
			final ImageToggleView toggle = (ImageToggleView) a.findViewById(toggleId);
			if (toggleId != id && toggle.isChecked()) {
				toggle.toggle();
				toggle.setBackgroundColor(a.getResources().getColor(R.color.transparent));
				// Any released toggle clears toggleActive; onToggleClicked sets it again from the
				// pressed toggle's state.
				a.toggleActive = false;
			}
		}
	}

	static void onToggleClicked(final MainActivity a, final View view) {
		a.toggleActive = ((ImageToggleView) view).isChecked();
		// Any pending action is dropped whenever a toggle changes.
		a.pendingAction = false;
		if (!a.toggleActive) {
			// The checked case leaves the background as it is.
			view.setBackgroundColor(a.getResources().getColor(R.color.transparent));
		}
	}

	/** Milliseconds until the drawing fades: the fade time after its first stroke began. */
	long getRemainingFadeTime() {
		// For example, with fadeTime 2, a first stroke at uptime 10000 ms and now at 11200 ms, the
		// result is 10000 + 2000 - 11200 = 800 ms. Past the end the result is 0, never negative.
		// The 1000L keeps the product in long arithmetic.
		return Math.max(0, this.firstStrokeTime + CubicDrawView.getFadeTime() * 1000L - SystemClock.uptimeMillis());
	}

	int dpToPx(final int dp) {
		// Rounds to the nearest pixel, for example 10 dp at density 1.5 gives 15.
		return Math.round(dp * this.getResources().getDisplayMetrics().density);
	}

	void showSettingsDialog() {
		// The "settings" tag is how the fragment is found again, as the test does.
		new SettingsFragment().show(this.getSupportFragmentManager(), "settings");
	}

	/**
	 * Applies the values at once to the static fields, then stores them under the keys onCreate
	 * reads. commit writes synchronously, so the next launch sees them even if the process ends
	 * right after.
	 */
	public void saveSettings(final String newIP, final int port, final int fadeTime) {
		UdpConnection.serverAddress = newIP;
		UdpConnection.port = port;
		CubicDrawView.fadeTime = fadeTime;
		this.getSharedPreferences("settings", MODE_PRIVATE).edit()
				.putString("ip", newIP).putInt("port", port).putInt("fadeTime", fadeTime).commit();
		// The next touch checks the new server.
		UdpConnection.serverResponded = false;
	}

	public void buyUpgrade(final String productId) {
		// The product id travels as the intent's "productId" extra.
		this.startActivity(new Intent(this, BuyItemsActivity.class).putExtra("productId", productId));
	}
}
