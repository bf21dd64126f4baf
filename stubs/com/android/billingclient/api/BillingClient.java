// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient (no registry serves it).
// A plain local store that answers unpaid: setup succeeds, "day_night_map_pro" is listed with a price,
// no purchase is owned and a purchase flow ends without payment. Only a test's own call to
// setOwnedProductsForTest registers owned purchases. Callbacks arrive on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    private static final String[][] CATALOGUE = {{"day_night_map_pro", "$2.99"}};
    private static final List<Purchase> sOwned = new ArrayList<>();

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /** Test hook: the given products count as bought (not yet acknowledged); none clears them. */
    public static synchronized void setOwnedProductsForTest(String... productIds) {
        sOwned.clear();
        for (String id : productIds) {
            sOwned.add(new Purchase(id, "token-" + id));
        }
    }

    private static synchronized List<Purchase> owned() {
        return new ArrayList<>(sOwned);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        mMain.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        mMain.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned()));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.mProducts) {
            for (String[] item : CATALOGUE) {
                if (item[0].equals(p.mProductId)) {
                    list.add(new ProductDetails(item[0], item[1]));
                }
            }
        }
        mMain.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (Purchase p : owned()) {
            if (p.getPurchaseToken().equals(params.mPurchaseToken)) {
                p.mAcknowledged = true;
            }
        }
        // Reports OK even when no owned purchase has the token, unlike Play Billing, which answers
        // with an error code.
        mMain.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    /** The flow starts (OK); it ends in onPurchasesUpdated: PURCHASED only if a test registered it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (Purchase p : owned()) {
            if (p.getProducts().get(0).equals(params.mProductId)) {
                bought.add(p);
            }
        }
        // A product that is already owned comes back as newly bought on every launch, unlike Play
        // Billing, which answers ITEM_ALREADY_OWNED for an owned one-time product.
        mMain.post(() -> mListener.onPurchasesUpdated(bought.isEmpty()
                ? new BillingResult(BillingResponseCode.USER_CANCELED)
                : new BillingResult(BillingResponseCode.OK), bought.isEmpty() ? null : bought));
        return new BillingResult(BillingResponseCode.OK);
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
