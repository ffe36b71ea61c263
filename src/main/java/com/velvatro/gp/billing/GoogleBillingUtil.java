/*
 * Wraps BillingClient in a single instance shared by the whole process. Call setSkus before build
 * so that the SKU lists exist when setup succeeds. build creates the client and connects, and a
 * successful setup queries both lists asynchronously into skuDetailsMap. The price getters and
 * purchaseInApp read that map, so they return 0 or null, or refuse, until the query answers.
 * Purchase results arrive in onPurchasesUpdated, which can consume them at once. The callbacks
 * call the listeners directly, so set the listeners before build.
 */
package com.velvatro.gp.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play Billing for in-app items: the connection, the details of the registered SKUs,
 * purchases and their acknowledgement and consumption.
 */
public class GoogleBillingUtil {
    private static final String TAG = "GoogleBillingUtil";

    /**
     * These SKU lists are static and shared by every caller; they start as empty arrays, so
     * querySkuDetails skips any type that was never set.
     */
    private static String[] inAppSKUS = new String[]{};
    private static String[] subsSKUS = new String[]{};
    private static GoogleBillingUtil mGoogleBillingUtil;

    private BillingClient mBillingClient;
    private OnPurchaseFinishedListener mOnPurchaseFinishedListener;
    private OnStartSetupFinishedListener mOnStartSetupFinishedListener;
    /**
     * When true, the default, onPurchasesUpdated consumes every PURCHASED item right away; set it
     * to false to acknowledge or consume purchases yourself.
     */
    private boolean isAutoConsumeAsync = true;
    /**
     * Maps a SKU id to its details and is filled only by successful detail queries; a later query
     * overwrites entries, and nothing removes them.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * A null argument keeps the previous list, so setSkus(null, subs) changes only subscriptions;
     * the lists are read at the next successful connection.
     */
    public static void setSkus(String[] inAppSkus, String[] subsSkus) {
        if (inAppSkus != null) {
            inAppSKUS = inAppSkus;
        }
        if (subsSkus != null) {
            subsSKUS = subsSkus;
        }
    }

    public static GoogleBillingUtil getInstance() {
        if (mGoogleBillingUtil == null) {
            mGoogleBillingUtil = new GoogleBillingUtil();
        }
        return mGoogleBillingUtil;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        mOnPurchaseFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        mOnStartSetupFinishedListener = listener;
        return this;
    }

    public void setIsAutoConsumeAsync(boolean autoConsume) {
        isAutoConsumeAsync = autoConsume;
    }

    /**
     * Each call replaces the client and starts a new connection, and purchase results are routed
     * to onPurchasesUpdated. With pending purchases enabled, a purchase can arrive in the PENDING
     * state, which auto-consume leaves alone.
     */
    public GoogleBillingUtil build(Activity activity) {
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        reStartConnection();
        return this;
    }

    /**
     * Can be called again after a disconnect. onSetupSuccess fires once both detail queries have
     * started, not once they have answered, so the details may still be missing at that point.
     */
    public void reStartConnection() {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.w(TAG, "setup failed: " + billingResult.getResponseCode());
                    mOnStartSetupFinishedListener.onSetupFail(billingResult.getResponseCode());
                    return;
                }
                querySkuDetails(BillingClient.SkuType.INAPP, inAppSKUS);
                querySkuDetails(BillingClient.SkuType.SUBS, subsSKUS);
                mOnStartSetupFinishedListener.onSetupSuccess();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "billing service disconnected");
                // A disconnect is reported as onSetupError; nothing here reconnects, so the caller
                // decides whether to call reStartConnection.
                mOnStartSetupFinishedListener.onSetupError();
            }
        });
    }

    private void querySkuDetails(String skuType, String[] skus) {
        if (skus.length == 0) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(skus)).setType(skuType).build();
        // The result arrives later on the callback; a failed query leaves the map unchanged and is
        // not retried.
        mBillingClient.querySkuDetailsAsync(params, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (SkuDetails details : list) {
                    skuDetailsMap.put(details.getSku(), details);
                }
            }
        });
    }

    /**
     * The price as a number, e.g. 4.99; 0 when the SKU has no details.
     */
    public double getPriceVal(String sku) {
        SkuDetails details = skuDetailsMap.get(sku);
        // Micros are divided by 1,000,000, e.g. 4990000 gives 4.99.
        return details == null ? 0 : details.getPriceAmountMicros() / 1000000.0;
    }

    /**
     * Same conversion from the original price in micros, as a float: 9990000 gives 9.99; returns 0
     * when the SKU has no details.
     */
    public float getSkuOriginPriceById(String sku) {
        SkuDetails details = skuDetailsMap.get(sku);
        return details == null ? 0 : details.getOriginalPriceAmountMicros() / 1000000.0F;
    }

    /**
     * The store's formatted price, e.g. "$4.99"; null when the SKU has no details.
     */
    public String getSkuPriceById(String sku) {
        SkuDetails details = skuDetailsMap.get(sku);
        return details == null ? null : details.getPrice();
    }

    public String getCurrencyCode() {
        // The loop returns on its first element, so this is the currency of whichever details the
        // map yields first; returns null before any details arrive.
        for (SkuDetails details : skuDetailsMap.values()) {
            return details.getPriceCurrencyCode();
        }
        return null;
    }

    /**
     * accountId and profileId go with the purchase as its obfuscated ids.
     */
    public void purchaseInApp(Activity activity, String sku, String accountId, String profileId, String deviceId) {
        SkuDetails details = skuDetailsMap.get(sku);
        // Refuses when the client is not built or not ready, or when the SKU has no details yet,
        // and reports onPurchaseError; otherwise the outcome arrives later in onPurchasesUpdated.
        // deviceId is only logged.
        if (mBillingClient == null || !mBillingClient.isReady() || details == null) {
            Log.w(TAG, "purchase not possible: " + sku);
            mOnPurchaseFinishedListener.onPurchaseError(sku);
            return;
        }
        Log.d(TAG, "purchase " + sku + " on device " + deviceId);
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .setObfuscatedAccountId(accountId)
                .setObfuscatedProfileId(profileId)
                .build();
        mBillingClient.launchBillingFlow(activity, params);
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The success path requires both an OK code and a non-null list. Every other case,
        // including a user cancel, goes to onPurchaseFail with the response code and a list that
        // may be null.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            if (isAutoConsumeAsync) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        doConsumeSinglePurchase(purchase.getPurchaseToken());
                    }
                }
            }
            // The full list is passed on, including PENDING purchases and items whose consumption
            // was just started.
            mOnPurchaseFinishedListener.onPurchaseSuccess(purchases);
        } else {
            mOnPurchaseFinishedListener.onPurchaseFail(billingResult.getResponseCode(), purchases);
        }
    }

    /**
     * Acknowledges without consuming, which suits items the user keeps; the result is only logged.
     */
    public void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        mBillingClient.acknowledgePurchase(params, billingResult -> Log.d(TAG, "acknowledge: " + billingResult.getResponseCode()));
    }

    /**
     * Consumes every owned item in the PURCHASED state.
     */
    public void doConsumesPurchases() {
        queryPurchasesInApp(sender -> {
            // The cast is needed because OnQueryFinishedListener passes the list as Object.
            for (Purchase purchase : (List<Purchase>) sender) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    doConsumeSinglePurchase(purchase.getPurchaseToken());
                }
            }
        });
    }

    public void doConsumeSinglePurchase(String purchaseToken) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // The consume result is only logged; no listener learns whether it succeeded.
        mBillingClient.consumeAsync(params, (billingResult, token) -> Log.d(TAG, "consume " + token + ": " + billingResult.getResponseCode()));
    }

    public void consumePurchaseBySku(String sku) {
        queryPurchasesInApp(sender -> {
            for (Purchase purchase : (List<Purchase>) sender) {
                // Consumes every owned purchase that contains this SKU; unlike
                // doConsumesPurchases, it does not check the purchase state.
                if (purchase.getSkus().contains(sku)) {
                    doConsumeSinglePurchase(purchase.getPurchaseToken());
                }
            }
        });
    }

    /**
     * Hands the owned in-app purchases (a List of Purchase) to the listener; when the query fails
     * the listener is not called.
     */
    public void queryPurchasesInApp(OnQueryFinishedListener listener) {
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                listener.onQueryFinished(list);
            } else {
                Log.w(TAG, "query purchases failed: " + billingResult.getResponseCode());
            }
        });
    }

    public interface OnQueryFinishedListener {
        /**
         * sender is the List of Purchase from queryPurchasesAsync.
         */
        void onQueryFinished(Object sender);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseSuccess(List<Purchase> purchases);

        void onPurchaseFail(int responseCode, List<Purchase> purchases);

        void onPurchaseError(String sku);
    }

    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupFail(int responseCode);

        void onSetupError();
    }
}
