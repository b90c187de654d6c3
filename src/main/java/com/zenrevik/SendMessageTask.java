package com.zenrevik;

import android.os.AsyncTask;

/**
 * Represents an asynchronous task to send a message to the server.
 */
public class SendMessageTask extends AsyncTask<String, Void, Void> {	
	private static String TAG = "SendMessage";
	
	@Override protected Void doInBackground(String... message) {
		// Only the first argument is sent, so execute needs at least one.
		UdpConnection.sendMessage(message[0]);
		return null;
	}
	
	@Override protected void onPostExecute(Void response) {
	}
}
