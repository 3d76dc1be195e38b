package com.ixrelin.heroiclegends.util;

/**
 * The purchase JSON that Google Play returns (INAPP_PURCHASE_DATA). It is read with a plain Gson,
 * so each field is named exactly after its JSON key.
 */
public class PurchaseData {
	public String orderId;
	public String packageName;
	public String productId;
	public long purchaseTime;
	public int purchaseState;
	public String developerPayload;
	public String purchaseToken;
}
