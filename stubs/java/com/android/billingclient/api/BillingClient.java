/*
 * Every call here answers at once on the calling thread from catalogue.properties and the
 * process's own list, whereas Play Billing replies asynchronously from the store.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play Billing (a billing service, not rebuilt here), with only what the
 * project calls. It keeps the store for the process: the catalogue from catalogue.properties and
 * the owned purchases. It answers unpaid: a purchase flow ends USER_CANCELED unless a test has
 * called setNextPurchaseState.
 */
public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());
    private static Properties catalogue;
    private static int nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    private static int nextSetupResponse = BillingResponseCode.OK;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * For tests only: the next purchase flow ends in this Purchase.PurchaseState.
     */
    public static void setNextPurchaseState(int purchaseState) {
        nextPurchaseState = purchaseState;
    }

    /**
     * For tests only: the next connection attempt answers with this response code.
     */
    public static void setNextSetupResponse(int responseCode) {
        nextSetupResponse = responseCode;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing, and build needs neither this nor a listener, whereas the Play library's
         * build throws IllegalArgumentException without them.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        int code = nextSetupResponse;
        nextSetupResponse = BillingResponseCode.OK;
        ready = code == BillingResponseCode.OK;
        // onBillingServiceDisconnected is never called here, because the connection never drops.
        stateListener.onBillingSetupFinished(new BillingResult(code));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            String entry = catalogue().getProperty(sku);
            if (entry != null && SkuType.INAPP.equals(params.type)) {
                String[] priceAndCurrency = entry.trim().split("\\s+");
                long micros = Math.round(Double.parseDouble(priceAndCurrency[0]) * 1000000);
                list.add(new SkuDetails(sku, micros, priceAndCurrency[1]));
            }
        }
        detailsListener.onSkuDetailsResponse(result(), ready ? list : null);
    }

    /**
     * No purchase screen appears: the listener hears the result before this returns, whereas Play
     * returns first and reports the purchase after the user acts.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        int code = BillingResponseCode.OK;
        List<Purchase> purchases = null;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else if (findOwned(sku, null) != null) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else if (nextPurchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            code = BillingResponseCode.USER_CANCELED;
        } else {
            try {
                JSONObject json = new JSONObject()
                        .put("orderId", "GPA." + UUID.randomUUID())
                        .put("packageName", activity.getPackageName())
                        .put("productIds", new JSONArray().put(sku))
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", nextPurchaseState)
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("acknowledged", false)
                        .putOpt("obfuscatedAccountId", params.obfuscatedAccountId)
                        .putOpt("obfuscatedProfileId", params.obfuscatedProfileId);
                // The signature is a random UUID that no key verifies, unlike Play's, which checks
                // against the app's public key.
                Purchase purchase = new Purchase(json.toString(), UUID.randomUUID().toString());
                owned.add(purchase);
                purchases = Collections.singletonList(purchase);
            } catch (JSONException e) {
                code = BillingResponseCode.ERROR;
            }
        }
        nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
        BillingResult billingResult = new BillingResult(code);
        listener.onPurchasesUpdated(billingResult, purchases);
        return billingResult;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        Purchase purchase = ready ? findOwned(null, params.purchaseToken) : null;
        if (purchase != null) {
            purchase.acknowledge();
        }
        ackListener.onAcknowledgePurchaseResponse(purchase != null ? result() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase purchase = ready ? findOwned(null, params.purchaseToken) : null;
        owned.remove(purchase);
        consumeListener.onConsumeResponse(purchase != null ? result() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        List<Purchase> list = new ArrayList<>();
        if (ready && SkuType.INAPP.equals(skuType)) {
            list.addAll(owned);
        }
        purchasesListener.onQueryPurchasesResponse(result(), list);
    }

    private BillingResult result() {
        return new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static Purchase findOwned(String sku, String token) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getSkus().contains(sku) || purchase.getPurchaseToken().equals(token)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static synchronized Properties catalogue() {
        if (catalogue == null) {
            catalogue = new Properties();
            try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.properties")) {
                catalogue.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("billing catalogue unreadable", e);
            }
        }
        return catalogue;
    }
}
