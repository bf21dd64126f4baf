/*
 * Connects to Google Play Billing to find out whether the pro product has been bought, fetch its
 * price and run its purchase flow. init must be called first. A successful connection sets isSetup
 * and queries existing purchases. verifyPurchases turns a purchased pro item into the pro flag,
 * both here and in DataModel, and acknowledges it. While the user is still not pro,
 * readUpgradePrice loads the product details into proDetails, which getUpgradePrice and
 * startPurchase both need. The purchase result returns through onPurchasesUpdated, which notifies
 * the listener passed to startPurchase and shows a toast.
 */
package com.welbelia.daynight;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingImpl implements PurchasesUpdatedListener {

    private static final String TAG="InAppBillingImpl";
    /**
     * Product id, compared case-insensitively against query results and purchases.
     */
    private static final String proId="day_night_map_pro";

    /**
     * Toast texts, loaded from resources on the first startPurchase call.
     */
    private String msgCancelled;
    private String msgSuccess;
    private Context context;

    /**
     * Set by readUpgradePrice's callback and cleared on disconnect; while null, no price or
     * purchase flow is available.
     */
    private ProductDetails proDetails;

    private BillingClient billingClient;
    /**
     * True only between a successful setup and a disconnect; queryPurchases does nothing while it
     * is false.
     */
    private boolean isSetup = false;
    private boolean isProVersion;
    private InAppBillingListener iabListener;

    public InAppBillingImpl(boolean isProVersion){
        this.isProVersion=isProVersion;
    }

    private void readUpgradePrice() {
        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
        skuList.add(QueryProductDetailsParams.Product.newBuilder().setProductType("inapp").setProductId(proId).build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(skuList).build();
        // The callback runs asynchronously. On a non-OK result proDetails is left unchanged. Only
        // a product whose id matches proId is kept, and with several matches the last one wins.
        billingClient.queryProductDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                for(ProductDetails details : skuDetailsList) {
                    if(details.getProductId().equalsIgnoreCase(proId)) {
                        proDetails = details;
                    }
                }
            }
        });
    }

    private void verifyPurchases(List<Purchase> purchases){
        for(Purchase purchase : purchases){
            List<String> skuList = purchase.getProducts();
            // Only the first product of each purchase is checked, and only the PURCHASED state
            // counts, so pending purchases do not unlock pro.
            if(skuList.size()>0) {
                String sku = skuList.get(0);
                if (sku.equalsIgnoreCase(proId) &&
                        purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    DataModel.getDataModel().setProVersion(true);
                    isProVersion = true;
                    // Unacknowledged purchases are acknowledged here; a failed acknowledgement is
                    // only logged and the pro flag stays set.
                    if(!purchase.isAcknowledged()){
                        AcknowledgePurchaseParams acknowledgePurchase=AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.acknowledgePurchase(acknowledgePurchase, billingResult -> {
                            int responseCode=billingResult.getResponseCode();
                            if(responseCode!=BillingClient.BillingResponseCode.OK) {
                                Log.e(TAG,"Failed to acknowledge purchase with response code: "+responseCode);
                            }
                        });
                    }
                }
            }
        }
    }

    public String getUpgradePrice(){
        String strPrice="";
        // Requires proDetails to be non-null, meaning readUpgradePrice has succeeded and no
        // disconnect has happened since. Returns an empty string when the product has no one-time
        // offer.
        ProductDetails.OneTimePurchaseOfferDetails price = proDetails.getOneTimePurchaseOfferDetails();
        if(price !=null) {
            strPrice=price.getFormattedPrice();
        }
        return strPrice;
    }

    public void init(Context context){
        this.context=context;
        // Registers this object as the purchases listener, so purchase-flow results arrive in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Dropping the details stops startPurchase from launching a flow until a later
                // query loads them again.
                isSetup=false;
                proDetails=null;
            }
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isSetup=true;
                    queryPurchases();
                } else {
                    Log.e(TAG,"Billing setup finished with error: "+billingResult.getResponseCode());
                }
            }
        });
    }

    public boolean isBillingSetup(){
        return isSetup;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Starts as the failure text and switches to the success text only when an OK result
        // leaves the pro flag set after verification. A toast is shown for every outcome,
        // including cancellation.
        String msg = msgCancelled;
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    verifyPurchases(purchases);
                    if (isProVersion) {
                        msg=msgSuccess;
                        if(iabListener!=null) {
                            iabListener.onPurchaseSucceeded();
                        }
                    }

                }
                break;
            default:
                Log.e(TAG, "Purchase failed with response code: " + responseCode);
        }
        Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
    }

    public void queryPurchases(){
        if(isSetup){
            QueryPurchasesParams queryPurchases = QueryPurchasesParams.newBuilder()
                    .setProductType("inapp")
                    .build();
            // Runs asynchronously; product details are fetched only while the verified purchases
            // have not made this pro.
            billingClient.queryPurchasesAsync(queryPurchases, (billingResult, list) -> {
                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK) {
                    verifyPurchases(list);
                    if (!isProVersion) {
                        // get product details to show the upgrade price
                        readUpgradePrice();
                    }
                }
            });
        }
    }


    /**
     * Returns the flag's value at call time; the query started here updates it later, through
     * verifyPurchases.
     */
    public boolean restorePurchase() {
        queryPurchases();
        return isProVersion;
    }

    public void startPurchase(Activity activity, InAppBillingListener listener){
        iabListener=listener;
        // Both texts are loaded together, so checking one of them is enough.
        if(msgSuccess ==null) {
            msgSuccess = activity.getString(R.string.upgradeThankYou);
            msgCancelled = activity.getString(R.string.upgradeFailedMsg);
        }
        if(proDetails != null) {
            BillingFlowParams.ProductDetailsParams productDetailsParams =
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(proDetails)
                            .build();
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(productDetailsParams);
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Only the launch result is checked here; the outcome of the purchase itself arrives
            // in onPurchasesUpdated.
            int responseCode = billingClient.launchBillingFlow(activity,params).getResponseCode();
            if(responseCode != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "Could not start purchase - response code: "+responseCode);
            }
        } else {
            Log.e(TAG, "Could not start purchase - no sku details available");
        }
    }

}
