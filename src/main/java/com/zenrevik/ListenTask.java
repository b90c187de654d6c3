package com.zenrevik;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

/**
 * Represents an asynchronous task to listen for messages from the server.
 */
public class ListenTask extends AsyncTask<String, Void, Void> {	
	private static String TAG = "ListenForMessages";
	
	/**
	 * Blocks in UdpConnection.listenForMessages on a worker thread. An IOException is logged and
	 * ends the task without retrying.
	 */
	@Override protected Void doInBackground(String... message) {
		try {
			UdpConnection.listenForMessages();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Closed listener unexpectedly");
		}
		return null;
	}
	
	@Override protected void onPostExecute(Void response) {
	}
}
