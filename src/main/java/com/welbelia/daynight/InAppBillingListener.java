/*
 * Callback fired after a purchase has verified the pro product.
 */
package com.welbelia.daynight;

public interface InAppBillingListener {
    void onPurchaseSucceeded();
}
