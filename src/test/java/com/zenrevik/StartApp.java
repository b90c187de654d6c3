/*
 * Runs MainActivity under Robolectric against a separate UDP server process. The port is reserved
 * first, and the saved settings are committed before the activity is built, so they are in place
 * when it starts. The test then polls the static flag UdpConnection.serverResponded and only
 * afterwards advances the paused main looper by hand.
 */
package com.zenrevik;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start, not a test: Robolectric is the phone. Starts the desktop server's stand-in
 * (stubs/DesktopServer.java) on a free UDP port of this machine, points the app's saved settings
 * at it, brings MainActivity up as Android would, runs its main looper until the connection check
 * is answered and the instructions show, writes target/screenshot.png and prints what the
 * stand-in received. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		final int port;
		// Binding to port 0 lets the OS pick a free port; closing the socket here frees that port
		// for the server process to bind.
		try (DatagramSocket probe = new DatagramSocket()) {
			port = probe.getLocalPort();
		}
		final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DesktopServer.java", "" + port)
				.redirectErrorStream(true).start();
		final BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// Blocks until the server's first line, which it prints only after binding, so the check
		// is never sent to an unbound port.
		System.out.println("stand-in: " + output.readLine());

		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
				.putString("ip", "127.0.0.1").putInt("port", port).commit();
		// Frames follow the main looper's clock, so the instructions fade in over time.
		ShadowChoreographer.setPaused(true);
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits at most 100 × 50 ms = 5 s, stops early once the flag is set, and goes on even if
		// it never is.
		for (int i = 0; i < 100 && !UdpConnection.serverResponded; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(100);
		// The answer's ConnectRunnable runs, and the instructions fade in.
		for (int i = 0; i < 7; i++) {
			// Seven steps of 500 ms move the paused clock 3.5 s, running the tasks and frames due
			// in that span.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}

		final View screen = activity.getWindow().getDecorView();
		final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("server answered: " + UdpConnection.serverResponded + "; screenshot: target/screenshot.png");

		// ready() reports only output that is already buffered, so this never waits, and lines the
		// server prints later are lost.
		while (output.ready()) {
			System.out.println("stand-in: " + output.readLine());
		}
		// The server's receive loop never ends on its own.
		server.destroy();
	}
}
