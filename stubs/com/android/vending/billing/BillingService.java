package com.android.vending.billing;

import android.app.Activity;

/**
 * Stand-in for the store's in-app billing service, which can't be had here: every purchase
 * answers unpaid.
 */
public class BillingService {
    private static boolean paid;

    /**
     * True when the product was paid for.
     */
    public static boolean purchase(Activity activity, String productId) {
        return paid;
    }
}
