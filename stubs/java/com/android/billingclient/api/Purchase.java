// Stand-in for com.android.billingclient.api.Purchase of the Play Billing Library (not served):
// the app names the type only; the unpaid stand-in never makes one, as no purchase succeeds.
package com.android.billingclient.api;

public final class Purchase {
    private Purchase() {
    }
}
