package appstore;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the app store's in-app billing service, which on a phone is the store's own app.
 * Billing is supported, the catalogue prices the ad-removal product, nothing is owned unless a
 * test's own call adds a purchase, and the buy screen answers every purchase unpaid.
 */
public final class BillingService {
	private static final int RESPONSE_OK = 0;
	private static final int RESPONSE_UNPAID = 6;
	private static final String ACTION_BUY = "appstore.BUY";
	// Extras of the buy screen's answer
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String PURCHASE_DATA = "PURCHASE_DATA";
	public static final String PURCHASE_SIGNATURE = "PURCHASE_SIGNATURE";

	private static final Map<String, String> catalogue = new HashMap<String, String>();
	// Owned purchases by product id: {purchase JSON, signature}
	private static final Map<String, String[]> owned = new HashMap<String, String[]>();

	static {
		catalogue.put("ads_removal", "$1.99");
	}

	private BillingService() {
	}

	public static int isBillingSupported() {
		return RESPONSE_OK;
	}

	/** The price of a product, or null if the catalogue has no such product. */
	public static String getPrice(final String sku) {
		return catalogue.get(sku);
	}

	public static synchronized List<String[]> getPurchases() {
		return new ArrayList<String[]>(owned.values());
	}

	/** For a test's own call only: the store holds this signed purchase. */
	public static synchronized void addPurchase(final String sku, final String json, final String signature) {
		owned.put(sku, new String[] { json, signature });
	}

	public static synchronized void clearPurchases() {
		owned.clear();
	}

	public static Intent getBuyIntent(final String sku) {
		return new Intent(ACTION_BUY).putExtra("sku", sku);
	}

	/**
	 * What the buy screen answers: the purchase that a test put in the store, or else unpaid.
	 */
	public static synchronized Intent buyScreenAnswer(final Intent buyIntent) {
		final String[] purchase = owned.get(buyIntent.getStringExtra("sku"));
		if (purchase == null) {
			return new Intent().putExtra(RESPONSE_CODE, RESPONSE_UNPAID);
		}
		return new Intent().putExtra(RESPONSE_CODE, RESPONSE_OK)
				.putExtra(PURCHASE_DATA, purchase[0]).putExtra(PURCHASE_SIGNATURE, purchase[1]);
	}
}
