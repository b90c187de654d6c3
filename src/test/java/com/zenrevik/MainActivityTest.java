/*
 * Robolectric tests that start MainActivity with its settings pointing at a loopback UDP socket
 * owned by the test. They drive the screen with synthetic multi-pointer touch events and check the
 * commands that socket receives, the pixels drawn, the settings dialog and the billing screens.
 * The choreographer is paused and the main looper is advanced by hand, so frames and posted work
 * run only inside run(). Work on the app's own threads needs real time, so helpers also sleep and
 * poll. start() resets the static state in UdpConnection, AppConfig and BillingService because it
 * outlives each activity.
 */
package com.zenrevik;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.*;
import static com.zenrevik.MainActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import appstore.BillingService;
import com.zenrevik.util.BillingInventoryActivity;
import com.zenrevik.util.BuyItemsActivity;

/** The app as Android starts it, with a UDP socket of the test's own where the server is. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * This is a pointer-down for the pointer at index 1; the index is packed into the action's
	 * pointer-index bits above the action code.
	 */
	private static final int SECOND_DOWN = ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT;
	private static final int SECOND_UP = ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT;

	private DatagramSocket server;
	private MainActivity activity;
	private View area;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, read back with getLocalPort.
		server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		// A receive with no datagram fails after 3 s instead of hanging the test.
		server.setSoTimeout(3000);
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
				.putString("ip", "127.0.0.1").putInt("port", server.getLocalPort()).putInt("fadeTime", 2).commit();
		// Static fields survive between tests in one process, so each case starts from these
		// values.
		UdpConnection.serverResponded = false;
		AppConfig.adRemoved = false;
		AppConfig.billingConnected = false;
		BillingService.clearPurchases();
		// With frames paused, animations and redraws advance only through run().
		ShadowChoreographer.setPaused(true);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		area = activity.drawingArea;
	}

	@After
	public void stop() {
		server.close();
	}

	/** Runs the main looper for that long: frames, and what other threads post, run as time passes. */
	private static void run(final long millis) {
		// This advances the looper's clock, not the real one; background threads still run in real
		// time.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String receive(final DatagramSocket socket) throws Exception {
		final DatagramPacket packet = new DatagramPacket(new byte[256], 256);
		socket.receive(packet);
		// Only the packet's length is decoded, not the whole 256-byte buffer.
		return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
	}

	/** The next message to the server that is not a connection check. */
	private String command() throws Exception {
		String message;
		do {
			// Checks can come before or between commands, because a touch can send another check
			// while none has been answered.
			message = receive(server);
		} while (message.equals("check"));
		return message;
	}

	private void answerCheck() throws Exception {
		final DatagramPacket check = new DatagramPacket(new byte[256], 256);
		server.receive(check);
		// The reply goes to the check's source address, which is the app's shared socket where its
		// listener waits.
		server.send(new DatagramPacket(new byte[] { 'o', 'k' }, 2, check.getSocketAddress()));
		// Polls for up to 100 rounds of a 20 ms sleep plus 20 ms of looper time; the looper must
		// run for the runnable posted from the listener thread to execute.
		for (int i = 0; i < 100 && !activity.instructionsVisible; i++) {
			Thread.sleep(20);
			run(20);
		}
	}

	/** Pointer i is at xy[2i], xy[2i+1]. Then time passes the move throttles (on the real clock). */
	private void touch(final View view, final int action, final float... xy) throws InterruptedException {
		final int count = xy.length / 2;
		final PointerProperties[] pointers = new PointerProperties[count];
		final PointerCoords[] coords = new PointerCoords[count];
		for (int i = 0; i < count; i++) {
			pointers[i] = new PointerProperties();
			pointers[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		final long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant; the two 1s after the counts are the x and
		// y precision.
		view.dispatchTouchEvent(obtain(now, now, action, count, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		run(20);
		Thread.sleep(15);
	}

	private void press(final int id) throws InterruptedException {
		touch(activity.findViewById(id), ACTION_DOWN, 10, 10);
		touch(activity.findViewById(id), ACTION_UP, 10, 10);
	}

	private boolean drawnAt(final int x, final int y) {
		// Renders the view into a bitmap and compares one pixel with the stroke colour exactly. An
		// antialiased edge pixel would not match, so the points checked lie in a stroke's middle,
		// such as (210, 220), halfway between (200, 200) and (220, 240).
		final Bitmap bitmap = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
		area.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y) == activity.getResources().getColor(R.color.stroke);
	}

	/** A first finger rests while a second one draws from (200, 200) to (220, 240). */
	private void drawWithSecondFinger() throws Exception {
		// The first finger's down and up are sent at its own position. The second finger's down
		// sends nothing, and its moves are what is sent and drawn.
		touch(area, ACTION_DOWN, 50, 50);
		assertEquals(cmdDown + " 50 50", command());
		touch(area, SECOND_DOWN, 50, 50, 200, 200);
		touch(area, ACTION_MOVE, 50, 50, 220, 240);
		assertEquals(cmdMove + " 220 240", command());
		touch(area, ACTION_MOVE, 50, 50, 240, 280);
		assertEquals(cmdMove + " 240 280", command());
		touch(area, SECOND_UP, 50, 50, 240, 280);
		assertEquals(cmdUp + " 240 280", command());
		touch(area, ACTION_UP, 50, 50);
		assertEquals(cmdUp + " 50 50", command());
	}

	private Dialog openSettings() {
		activity.findViewById(R.id.settings).performClick();
		run(20);
		// The dialog is found through the tag that showSettingsDialog uses.
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("settings")).getDialog();
	}

	private static TextView field(final Dialog dialog, final int id) {
		return (TextView) dialog.findViewById(id);
	}

	private static int background(final View view) {
		// This throws ClassCastException if the background is not a plain colour.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	// Main screen

	@Test
	public void oneFingerMovesThePointer() throws Exception {
		touch(area, ACTION_DOWN, 100, 100);
		assertEquals(cmdDown + " 100 100", command());
		touch(area, ACTION_MOVE, 120, 130);
		assertEquals(cmdMove + " 120 130", command());
		touch(area, ACTION_UP, 120, 130);
		assertEquals(cmdUp + " 120 130", command());
		// With one finger and no toggle, moving does not draw, so the midpoint (110, 115) stays
		// blank.
		assertFalse(drawnAt(110, 115));
	}

	@Test
	public void secondFingerDrawsAStroke() throws Exception {
		drawWithSecondFinger();
		assertTrue(drawnAt(210, 220));
	}

	@Test
	public void mouseDownToggleMakesTheFirstFingerDraw() throws Exception {
		// With mouseDown checked, the first finger's moves are drawn too; their commands are read
		// only after the up.
		press(R.id.mouseDown);
		touch(area, ACTION_DOWN, 100, 100);
		assertEquals(cmdDown + " 100 100", command());
		touch(area, ACTION_MOVE, 120, 140);
		touch(area, ACTION_MOVE, 140, 180);
		touch(area, ACTION_UP, 140, 180);
		assertEquals(cmdMove + " 120 140", command());
		assertEquals(cmdMove + " 140 180", command());
		assertEquals(cmdUp + " 140 180", command());
		assertTrue(drawnAt(110, 120));
	}

	@Test
	public void togglesReleaseEachOtherAndButtonsSendTheirCommands() throws Exception {
		final int highlight = activity.getResources().getColor(R.color.highlightWhenPressed);
		final View mouseDown = activity.findViewById(R.id.mouseDown);
		final View shift = activity.findViewById(R.id.shift_button);
		press(R.id.mouseDown);
		assertTrue(((Checkable) mouseDown).isChecked());
		assertEquals(highlight, background(mouseDown));

		press(R.id.shift_button);
		assertFalse(((Checkable) mouseDown).isChecked());
		assertEquals(0, background(mouseDown));
		assertTrue(((Checkable) shift).isChecked());
		assertEquals(highlight, background(shift));
		// Neither pressing mouseDown nor its release by shift sent a command, or this would have
		// read that one first.
		assertTrue(command().startsWith(cmdShiftDown + " "));

		press(R.id.shift_button);
		assertFalse(((Checkable) shift).isChecked());
		assertEquals(0, background(shift));
		assertFalse(activity.toggleActive);
		assertTrue(command().startsWith(cmdShiftUp + " "));

		final View undo = activity.findViewById(R.id.undo);
		touch(undo, ACTION_DOWN, 10, 10);
		// Undo is highlighted only while it is held.
		assertEquals(highlight, background(undo));
		touch(undo, ACTION_UP, 10, 10);
		assertEquals(0, background(undo));
		assertTrue(command().startsWith(cmdUndo + " "));
		press(R.id.redo);
		assertTrue(command().startsWith(cmdRedo + " "));
	}

	@Test
	public void strokesFadeAfterTheFadeTime() throws Exception {
		drawWithSecondFinger();
		// The stroke began about 60 ms of looper time before this, so after 1.5 s it is still
		// inside the 2 s fade time, and after 600 ms more it is past it.
		run(1500);
		assertTrue(drawnAt(210, 220));
		run(600);
		assertFalse(drawnAt(210, 220));
	}

	@Test
	public void strokesStayWhileTheInstructionsShow() throws Exception {
		answerCheck();
		drawWithSecondFinger();
		// After an answered check, 3 s passes the 2 s fade time and the stroke stays, so the fade
		// does not clear it while the instructions show.
		run(3000);
		assertTrue(drawnAt(210, 220));
	}

	// Connection

	@Test
	public void answeredCheckShowsTheInstructions() throws Exception {
		answerCheck();
		assertTrue(UdpConnection.serverResponded);
		assertTrue(activity.instructionsVisible);
		// 3000 ms of looper time reaches halfway through the 6000 ms fade, inside the fully shown
		// stretch.
		for (int i = 0; i < 6; i++) {
			run(500);
		}
		assertEquals(1f, activity.findViewById(R.id.instructions).getAlpha(), 0.01f);
	}

	@Test
	public void unansweredCheckIsRetriedByTheNextTouch() throws Exception {
		// The check sent by onCreate goes unanswered, so the next touch sends another check ahead
		// of its command.
		assertEquals("check", receive(server));
		touch(area, ACTION_DOWN, 100, 100);
		assertEquals("check", receive(server));
		assertEquals(cmdDown + " 100 100", receive(server));
		assertFalse(UdpConnection.serverResponded);
	}

	// Settings

	@Test
	public void saveAppliesAndKeepsTheSettings() throws Exception {
		final Dialog dialog = openSettings();
		assertEquals(activity.getString(R.string.app_settings), shadowOf(dialog).getTitle());
		assertEquals("127.0.0.1", field(dialog, R.id.IP).getText().toString());
		assertEquals("" + server.getLocalPort(), field(dialog, R.id.port).getText().toString());
		assertEquals("2", field(dialog, R.id.fadeSeconds).getText().toString());

		// try-with-resources closes the second socket even if an assert fails.
		try (DatagramSocket newServer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			newServer.setSoTimeout(3000);
			// Because the address is resolved at send time, a host name works here.
			field(dialog, R.id.IP).setText("localhost");
			field(dialog, R.id.port).setText("" + newServer.getLocalPort());
			field(dialog, R.id.fadeSeconds).setText("7");
			dialog.findViewById(R.id.save).performClick();
			run(20);
			assertFalse(dialog.isShowing());
			assertEquals(7, CubicDrawView.getFadeTime());

			touch(area, ACTION_DOWN, 100, 100);
			// Saving cleared serverResponded, so the first touch sends a check to the new server.
			assertEquals("check", receive(newServer));
			assertEquals(cmdDown + " 100 100", receive(newServer));

			// Blanking the statics and building a second activity shows that onCreate restores
			// them from the saved preferences.
			UdpConnection.serverAddress = "";
			UdpConnection.port = 0;
			CubicDrawView.fadeTime = 0;
			Robolectric.buildActivity(MainActivity.class).setup();
			assertEquals("localhost", UdpConnection.serverAddress);
			assertEquals(newServer.getLocalPort(), UdpConnection.port);
			assertEquals(7, CubicDrawView.getFadeTime());
		}
	}

	@Test
	public void cancelChangesNothing() throws Exception {
		final Dialog dialog = openSettings();
		field(dialog, R.id.port).setText("1");
		field(dialog, R.id.fadeSeconds).setText("9");
		dialog.findViewById(R.id.cancel).performClick();
		run(20);
		assertFalse(dialog.isShowing());
		assertEquals(server.getLocalPort(), UdpConnection.port);
		assertEquals(2, CubicDrawView.getFadeTime());
		assertEquals(server.getLocalPort(), activity.getSharedPreferences("settings", 0).getInt("port", 0));
	}

	@Test
	public void saveWithAnEmptyNumberKeepsTheDialogOpen() throws Exception {
		final Dialog dialog = openSettings();
		// The test expects an empty port to keep the dialog open and the old port in use.
		field(dialog, R.id.port).setText("");
		dialog.findViewById(R.id.save).performClick();
		run(20);
		assertTrue(dialog.isShowing());
		assertEquals(server.getLocalPort(), UdpConnection.port);
	}

	// Upgrade

	/** Brings up the activity of that type that the app asked Android to start. */
	private <T extends Activity> T started(final Class<T> type) {
		Intent intent;
		do {
			// Skips other started activities, such as the one from onCreate, until it finds one of
			// the wanted class. If none is queued, getNextStartedActivity gives null and this
			// throws NullPointerException.
			intent = shadowOf(activity).getNextStartedActivity();
		} while (!intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private void checkInventory() throws Exception {
		final BillingInventoryActivity inventory = started(BillingInventoryActivity.class);
		// Waits up to 100 rounds for the inventory screen to finish itself after its background
		// query posts back.
		for (int i = 0; i < 100 && !inventory.isFinishing(); i++) {
			Thread.sleep(20);
			run(20);
		}
		assertTrue(AppConfig.billingConnected);
	}

	/** Taps the upgrade entry; the store's buy screen answers. */
	private BuyItemsActivity buyUpgrade() throws InterruptedException {
		// The test expects the click to start BuyItemsActivity.
		openSettings().findViewById(R.id.adsRemovalText).performClick();
		final BuyItemsActivity buy = started(BuyItemsActivity.class);
		final Intent buyScreen = shadowOf(buy).getNextStartedActivityForResult().intent;
		// The buy screen's reply comes from BillingService.buyScreenAnswer and is fed back as an
		// OK result to the activity that asked for it.
		shadowOf(buy).receiveResult(buyScreen, Activity.RESULT_OK, BillingService.buyScreenAnswer(buyScreen));
		return buy;
	}

	@Test
	public void inventoryCheckAtStartShowsThePrice() throws Exception {
		checkInventory();
		assertFalse(AppConfig.adRemoved);
		// The entry shows the store's price in brackets after the label.
		final String entry = activity.getString(R.string.remove_ads) + " ($1.99)";
		assertEquals(entry, field(openSettings(), R.id.adsRemovalText).getText().toString());
	}

	@Test
	public void purchaseAnsweredUnpaidUpgradesNothing() throws Exception {
		final BuyItemsActivity buy = buyUpgrade();
		// An OK result with response 6 takes the not-paid branch of handleActivityResult.
		assertEquals("Error purchasing: Not paid (store response 6)", ShadowToast.getTextOfLatestToast());
		assertFalse(AppConfig.adRemoved);
		assertTrue(buy.isFinishing());
	}

	@Test
	public void purchaseThatDoesNotVerifyIsRefused() throws Exception {
		// getPublicKey returns null, so verifyPurchase refuses this owned purchase and the
		// inventory check leaves adRemoved false.
		BillingService.addPurchase(AppConfig.adRemovalProductId, "{\"productId\":\"ads_removal\"}", "c2lnbmVk");
		checkInventory();
		assertFalse(AppConfig.adRemoved);
		buyUpgrade();
		assertEquals("Error purchasing. Authenticity verification failed.", ShadowToast.getTextOfLatestToast());
		assertFalse(AppConfig.adRemoved);
	}
}
