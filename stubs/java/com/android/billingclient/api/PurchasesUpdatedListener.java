// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener of the Play Billing Library
// (not served).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
