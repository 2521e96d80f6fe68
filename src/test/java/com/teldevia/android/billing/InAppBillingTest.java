/*
 * Checks when InAppBilling treats a purchased item as still held. Store is a fake billing service
 * that Robolectric returns when the app binds the Play billing intent, and it dates each purchase
 * some days in the past. connect binds a Store, runs initAppBilling and returns the callback's
 * hasItem, while Store records the tokens the code consumes.
 */
package com.teldevia.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.UnpaidBillingService;
import com.teldevia.android.api.entity.SystemEntity;
import com.teldevia.android.tools.SPman;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** The Play Store of a user who bought these items (sku, days ago); it records what is consumed. */
    static class Store extends UnpaidBillingService {
        /**
         * These are parallel lists: index i of skus and daysAgo is one purchase, and i also names
         * its token tok-i.
         */
        final List<String> skus = new ArrayList<>();
        final List<Long> daysAgo = new ArrayList<>();
        final List<String> consumed = new ArrayList<>();

        Store owns(String sku, long days) {
            skus.add(sku);
            daysAgo.add(days);
            return this;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // Appends to the three lists of the base service's bundle, so it relies on that bundle
            // already holding them.
            Bundle b = super.getPurchases(apiVersion, packageName, type, token);
            for (int i = 0; i < skus.size(); i++) {
                // An item bought 8 days ago gets a purchaseTime of 8 × DAY = 691,200,000 ms before
                // now.
                long time = System.currentTimeMillis() - daysAgo.get(i) * DAY;
                b.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(skus.get(i));
                b.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"productId\":\"" + skus.get(i)
                        + "\",\"purchaseTime\":" + time + ",\"purchaseToken\":\"tok-" + i + "\"}");
                b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("sig");
            }
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Records the token and returns 0, the billing API's OK code, so every consume
            // succeeds.
            consumed.add(purchaseToken);
            return 0;
        }
    }

    private boolean connect(Store store) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Routes the app's bind of the billing intent to this Store.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] has = {false, false};
        new InAppBilling().initAppBilling(activity, (owns, hasItem) -> {
            has[0] = true;
            has[1] = hasItem;
        });
        // Runs the queued main-thread work, where the bind completes and the callback fires;
        // without it has[0] stays false.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("connected", has[0]);
        return has[1];
    }

    /** An item counts for the days of its product (the system's list, else 30); expired ones are consumed. */
    @Test
    public void ownedItems_countUntilTheirDaysPass() {
        SystemEntity.Product week = new SystemEntity().new Product();
        week.key = "week";
        week.day = 7;
        week.pid = "9";
        SPman.setProduct(new ArrayList<>(Arrays.asList(week)));

        // Bought 8 days ago, the 7-day product has expired, so hasItem is false and its token
        // tok-0 is consumed.
        Store expired = new Store().owns("week", 8);
        assertFalse(connect(expired));
        assertEquals(Arrays.asList("tok-0"), expired.consumed);

        // an item not in the product list lasts 30 days
        Store current = new Store().owns("week", 8).owns("other", 20);
        // The expired week item is still consumed, but other, 20 days into its default 30, keeps
        // hasItem true.
        assertTrue(connect(current));
        assertEquals(Arrays.asList("tok-0"), current.consumed);

        // At 31 days other has passed its default 30, so nothing counts.
        assertFalse(connect(new Store().owns("other", 31)));
    }
}
