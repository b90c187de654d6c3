/*
 * Holds app-wide static state for the ad-removal upgrade and billing, shows toasts through a
 * stored application context, and checks purchase signatures. MainActivity stores the context in
 * onCreate, so showToast must not run before that. verifyPurchase gets the key from getPublicKey
 * and returns true only when the signature matches the purchase's JSON. A missing key or
 * signature, a malformed key, bad base64 or any signature error is logged and gives false.
 */
package com.zenrevik;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import com.zenrevik.util.Purchase;

/** The upgrade's state and the in-app billing settings. */
public class AppConfig {
	private static final String TAG = "AppConfig";

	/**
	 * Plain static flags read and written by several classes; the test resets both before each
	 * case.
	 */
	public static boolean adRemoved;
	public static boolean billingConnected;
	// Shown beside the upgrade entry until the store gives the price
	public static String inaccessibleMessage = "store not reached";
	public static final String adRemovalProductId = "ads_removal";
	public static final int purchaseRequestCode = 10001;

	// The application, for the toasts; MainActivity sets it
	static Context context;

	public static void showToast(final String text, final int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * The app's public licence key, base64, that the store signs purchases with. It is not part of
	 * these sources, so there is none, and no purchase verifies.
	 */
	public static String getPublicKey() {
		return null;
	}

	/** Checks the purchase's signature (SHA1withRSA) against the app's public key. */
	public static boolean verifyPurchase(final Purchase purchase) {
		final String publicKey = getPublicKey();
		if (publicKey == null || purchase.getSignature() == null) {
			Log.e(TAG, "Purchase not verified: no key or no signature");
			return false;
		}
		try {
			// Base64.decode throws IllegalArgumentException on bad base64, which the catch below
			// turns into false like a key or signature error.
			final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			final Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			// The signature covers the exact JSON text the store sent, so the original string is
			// used and not a re-serialized JSONObject.
			signature.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
			return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.e(TAG, "Purchase not verified", e);
			return false;
		}
	}
}
