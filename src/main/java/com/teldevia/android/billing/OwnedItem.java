package com.teldevia.android.billing;

/**
 * An item the Play Store reports as owned: its sku, the purchase JSON (INAPP_PURCHASE_DATA_LIST,
 * parsed into PurchaseData) and its signature.
 */
public class OwnedItem {
    public String sku;
    public String signature;
    public PurchaseData purchaseData;

    /** The fields of the Play billing service's purchase JSON. */
    public static class PurchaseData {
        public String orderId;
        public String packageName;
        public String productId;
        public long purchaseTime;
        public int purchaseState;
        public String developerPayload;
        public String purchaseToken;
    }
}
