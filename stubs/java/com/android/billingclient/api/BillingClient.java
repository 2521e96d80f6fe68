// Stand-in for com.android.billingclient.api.BillingClient of the Play Billing Library (not
// served): the connection to the store is set up (OK, reported on the main looper); nothing can be
// bought through it, so its PurchasesUpdatedListener is never called.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;

public final class BillingClient {

    /** Response codes of the Play Billing Library. */
    public @interface BillingResponse {
        int OK = 0;
    }

    private final Handler mainHandler;
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mainHandler = new Handler(context.getMainLooper());
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
