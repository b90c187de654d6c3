/*
 * Sends text as UDP datagrams to the configured server and listens on the same socket for any
 * reply. The socket is created lazily under a lock and shared by senders and the listener, so the
 * reply to a check arrives where the listener waits. Any datagram counts as an answer. The first
 * one after serverResponded is cleared sets the flag and posts ConnectRunnable to the activity
 * last passed to checkConnection.
 */
package com.zenrevik;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * The link to the desktop server. One socket sends the commands and receives the server's
 * answers, so an answer comes back to the port that the check went out from.
 */
public class UdpConnection {
	private static final String TAG = "UdpConnection";
	private static final String CHECK_MESSAGE = "check";

	static String serverAddress = "";
	static int port = 5000;
	static volatile boolean serverResponded;

	private static DatagramSocket socket;
	private static boolean listening;
	// The activity whose UI thread shows the instructions once the server answers
	private static volatile Activity activity;

	/**
	 * The method is synchronized so that a sender and the listener starting together share one
	 * socket instead of each making one; the socket binds to any free local port.
	 */
	private static synchronized DatagramSocket getSocket() throws IOException {
		if (socket == null) {
			socket = new DatagramSocket();
		}
		return socket;
	}

	static void sendMessage(final String text) {
		final byte[] data = text.getBytes(StandardCharsets.UTF_8);
		try {
			// The address is resolved on every send, so a name like "localhost" works and a new
			// serverAddress applies to the next message. A failed lookup throws
			// UnknownHostException, an IOException, so it is logged like a send failure.
			getSocket().send(new DatagramPacket(data, data.length, InetAddress.getByName(serverAddress), port));
		} catch (IOException e) {
			Log.e(TAG, "Could not send " + text + " to " + serverAddress + ":" + port, e);
		}
	}

	/** Sends the check message, and listens for the answer from the first check on. */
	static void checkConnection(final Activity activity) {
		UdpConnection.activity = activity;
		new SendMessageTask().execute(CHECK_MESSAGE);
		// Only the first call starts a listener; later calls only send another check.
		if (!listening) {
			listening = true;
			// The listener blocks for good, so it must not hold the serial executor.
			new ListenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	static void listenForMessages() throws IOException {
		final byte[] buffer = new byte[256];
		while (true) {
			// Blocks until a datagram arrives. Its content is ignored, and the 256-byte buffer
			// only limits how much is read. An IOException ends the loop and goes to the caller.
			getSocket().receive(new DatagramPacket(buffer, buffer.length));
			if (!serverResponded) {
				serverResponded = true;
				// The activity is cast to MainActivity, so checkConnection must be given one.
				activity.runOnUiThread(new ConnectRunnable((MainActivity) activity));
			}
		}
	}
}
