/*
 * Bridges Google Play in-app billing to the Unity side. It registers the product ids with
 * GoogleBillingUtil, starts purchases, answers price and currency queries, and reports results to
 * Unity as JSON strings through UnityMessage. Each purchase started by PayWithProductId queues a
 * PayInfo holding the game's order number and exchange id. The purchase listener later removes the
 * first queued entry with the same product id and copies those ids into the PayOnComplete payload.
 * checkLostOrders and checkCanConsumedOrders query owned purchases to resend them or to list their
 * order ids. The price, purchase and query methods all go through _gpPay, which stays null until
 * setUpSkus has run.
 */
package com.velvatro.helper;

import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.velvatro.BaseActivity;
import com.velvatro.RGInerface.RGCallBackFunction;
import com.velvatro.gp.billing.GoogleBillingUtil;
import com.velvatro.util.PlatformHelper;
import com.velvatro.util.UnityMessage;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayHelper {
    public static final String CHANNEL_PAY = "googleplay";
    private static final String CHANNEL_GOOGLE = "googleplay";
    /**
     * Single shared instance, created on the first getInstance call and reused after that.
     */
    private static PayHelper _instance;

    /**
     * Static billing util built in setUpSkus and shared with the listeners, which call back into
     * it to acknowledge purchases and to reconnect.
     */
    private static GoogleBillingUtil _gpPay;

    /**
     * Pending purchases in start order. PayWithProductId adds entries. They are removed either by
     * product id (dequeueFirstMatchPayInfo) or from the head (removeFirstPendingPayInfo). The
     * success path takes the game order number and exchange id only from here.
     */
    private List<PayInfo> payInfoQueue = new ArrayList<PayInfo>();

    private List<String> consumedOrders;
    private List<String> needconsumeOrders;

    public static PayHelper getInstance() {
        if (_instance == null) {
            _instance = new PayHelper();
        }

        return _instance;
    }

    /**
     * Must run before any other billing call. The ids are registered and both listeners attached
     * before build, so setup results reach RGStartSetUpListener. BaseActivity.current must already
     * be set.
     */
    public void setUpSkus() {
        String[] skus = {"topwar.resmastered.product_1", "topwar.resmastered.product_3",
                "topwar.resmastered.product_6", "topwar.resmastered.product_8",
                "topwar.resmastered.product_12", "topwar.resmastered.product_25",
                "topwar.resmastered.product_30", "topwar.resmastered.product_50",
                "topwar.resmastered.product_60", "topwar.resmastered.product_68",
                "topwar.resmastered.product_88", "topwar.resmastered.product_98",
                "topwar.resmastered.product_128", "topwar.resmastered.product_188",
                "topwar.resmastered.product_298", "topwar.resmastered.product_318",
                "topwar.resmastered.product_328", "topwar.resmastered.product_588",
                "topwar.resmastered.product_618", "topwar.resmastered.product_388",
                "topwar.resmastered.product_480", "topwar.resmastered.product_648","topwar.resmastered.playpoint.product_1.rew","topwar.resmastered.playpoint.product_2.rew"
                , "topwar.resmastered.playpoint.product_3.rew", "topwar.resmastered.playpoint.product_4.rew"
                , "topwar.resmastered.playpoint.product_5.rew", "topwar.resmastered.playpoint.product_6.rew"};
        GoogleBillingUtil.setSkus(skus, null);

        _gpPay = GoogleBillingUtil.getInstance()
                .setOnPurchaseFinishedListener(new RGPurchaseFinishedListener())
                .setOnStartSetupFinishedListener(new RGStartSetUpListener())
                .build(BaseActivity.current);
        // Passes false to setIsAutoConsumeAsync. Consumption is requested through consumeGoods,
        // consumeOneGoods and consumeOneGoodsBySku, which call the util's consume routines.
        _gpPay.setIsAutoConsumeAsync(false);
    }

    /**
     * Records price, currency and ids in payInfoQueue before launching the Play flow, so the
     * listener can match the result back by productId. Price and currency are read from _gpPay at
     * this moment, and quantity is always "1". exchangeId is handed to purchaseInApp as a string,
     * together with the order number and the device id.
     */
    public void PayWithProductId(int exchangeId, String outOrderNo, int rmbPrice, String productId, String receiverRoleId, String zoneServerId) {

        String payPrice = String.valueOf(_gpPay.getPriceVal(productId));
        String payCurrency = _gpPay.getCurrencyCode();
        String quantity = "1";
        payInfoQueue.add(new PayInfo(payPrice, exchangeId, payCurrency, quantity, outOrderNo, rmbPrice, productId));

        String deviceId = PlatformHelper.getInstance().getDeviceId();

        _gpPay.purchaseInApp(BaseActivity.current, productId, "" + exchangeId, outOrderNo, deviceId);
    }

    public String getCurrencyCode() {
        return _gpPay.getCurrencyCode();
    }

    /**
     * Builds the full product id from a short number and returns its price text. For example, "30"
     * becomes "topwar.resmastered.product_30".
     */
    public String getPriceById(String productNo) {
        String productId = "topwar.resmastered.product_" + productNo;
        return _gpPay.getSkuPriceById(productId);
    }

    /**
     * Uses the same id rule as getPriceById, but returns the numeric value from getPriceVal turned
     * into a string by concatenation.
     */
    public String getPriceValById(String productNo) {
        String productId = "topwar.resmastered.product_" + productNo;
        return "" + _gpPay.getPriceVal(productId);
    }

    /**
     * Takes a full product id, unlike getPriceById, which takes only the number suffix.
     */
    public String getPriceTextByGoodsId(String productId) {
        return _gpPay.getSkuPriceById(productId);
    }

    public String getPriceNumberByGoodsId(String productId) {
        return "" + _gpPay.getPriceVal(productId);
    }

    /**
     * Divides the util's origin price for product_30 by 30. For example, an origin price of 60
     * gives 2.0.
     */
    public float getPriceValRate() {
        return _gpPay.getSkuOriginPriceById("topwar.resmastered.product_30") / 30.0F;
    }

    /**
     * Decides whether the currency sign sits before or after the number by testing the first
     * character of product_30's price text. "$4.99" starts with '$', which fails the one-character
     * digit test and gives "left". "4,99 €" starts with '4' and gives "right". An empty price text
     * makes charAt(0) throw.
     */
    public String getPriceCodePos() {
        String price = _gpPay.getSkuPriceById("topwar.resmastered.product_30");
        if (!Pattern.compile("[0-9]*").matcher("" + price.charAt(0)).matches()) {
            return "left";
        } else {
            return "right";
        }
    }

    /**
     * Maps the store's ISO currency code to its symbol through java.util.Currency, whose symbol
     * depends on the default locale (e.g. "USD" may give "$"). An unknown or null code makes
     * Currency.getInstance throw, and the raw code is returned instead.
     */
    public String getStoreCurrencySign() {

        // get currencyCode：USD etc
        String currencyCode = getCurrencyCode();
        try {
            Currency currency = Currency.getInstance(currencyCode);
            String sign = currencyCode;
            if (currency != null) {
                sign = currency.getSymbol(); // like $
            }
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return currencyCode;
        }
    }

    public void consumeGoods() {
        _gpPay.doConsumesPurchases();
    }

    /**
     * Consumes one purchase identified by its Play purchase token.
     */
    public void consumeOneGoods(String purchaseToken) {
        _gpPay.doConsumeSinglePurchase(purchaseToken);
    }

    public void consumeOneGoodsBySign(String a, String b) {
    }

    /**
     * Consumes by product id instead of by token.
     */
    public void consumeOneGoodsBySku(String sku) {
        _gpPay.consumePurchaseBySku(sku);
    }

    /**
     * Resends each owned purchase in PURCHASED state to Unity as one PayResendGoodsList JSON
     * array. Each entry has the same keys as the PayOnComplete payload. When the list is non-null
     * the array is sent even if no purchase qualifies, as "[]".
     */
    public void checkLostOrders() {
        _gpPay.queryPurchasesInApp((sender) -> {
            if (sender != null) {
                List<Purchase> purchaseList = (List<Purchase>) sender;
                if (purchaseList == null) {
                    Log.d("PAY", "Lost Order purchaseList===null");
                    return;
                }

                JSONObject playerData = null;
                JSONArray purchaseDataArray = new JSONArray();

                // Pending and unspecified purchases are skipped. A failure while building one
                // entry, such as an empty product list, skips only that purchase.
                for (Purchase purchase : purchaseList) {
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    try {
                        playerData = new JSONObject();
                        playerData.put("result", 1);
                        playerData.put("pay_method", CHANNEL_PAY);
                        playerData.put("signData", purchase.getOriginalJson());
                        playerData.put("signature", purchase.getSignature());
                        playerData.put("channelOrderId", purchase.getOrderId());
                        playerData.put("errMsg", "");

                        playerData.put("result", 1);
                        // stays true when the account identifiers give no order data
                        boolean needsQueueFallback = true;

                        // Only the first product id of a purchase is used, both for matching and
                        // for reporting.
                        String productId = purchase.getSkus().get(0);
                        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
                        if (identifiers != null) {
                            try {
                                // The account id must parse as an integer exchange id. A missing
                                // or non-numeric id throws here, which leaves needsQueueFallback true
                                // so the queue fallback below is used.
                                playerData.put("exchangeId", Integer.valueOf(identifiers.getObfuscatedAccountId()));
                                playerData.put("gameOrderId", identifiers.getObfuscatedProfileId());
                                needsQueueFallback = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (needsQueueFallback) {
                            // The fallback removes the matched entry from the queue, so a later
                            // success callback for the same product matches the next entry
                            // instead. With no match, both ids are sent as empty strings. A
                            // matched exchangeId is sent as a number.
                            PayInfo payInfo = dequeueFirstMatchPayInfo(productId);
                            if (payInfo == null) {
                                playerData.put("exchangeId", "");
                                playerData.put("gameOrderId", "");
                            } else {
                                playerData.put("gameOrderId", payInfo.getOrderId());
                                playerData.put("exchangeId", payInfo.getPayExchangeId());
                            }
                        }

                        playerData.put("platformPriceId", purchase.getSkus().get(0));
                        purchaseDataArray.put(playerData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                UnityMessage.send("PayResendGoodsList", purchaseDataArray.toString());

            } else {
                Log.d("PAY", "Lost Order queryPurchasesInApp purchases===null");
            }
        });
    }

    /**
     * Reports to listener.onComplete how many owned purchases are in PURCHASED state. A null list
     * gives 0. If the query hands back a null sender, the listener is not called at all.
     */
    public void getOrderListSize(RGCallBackFunction listener) {
        _gpPay.queryPurchasesInApp((sender) -> {
            if (sender != null) {
                List<Purchase> purchaseList = (List<Purchase>) sender;
                if (purchaseList == null) {
                    listener.onComplete(0);
                    return;
                }
                if (purchaseList != null) {
                    List<String> purchases = new ArrayList<>();
                    for (Purchase purchase : purchaseList) { // Unconsumed list of products purchased.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }

                        purchases.add(purchase.getOrderId());
                    }
                    listener.onComplete(purchases.size());
                } else {
                    listener.onComplete(0);
                }
            }
        });
    }

    /**
     * Sends Unity the order ids of owned purchases that are not playpoint reward products, that
     * is, products whose id does not contain both "topwar.resmastered.playpoint." and "rew".
     * Unlike the other queries, purchases in any state are included, and a null product id is
     * listed too. Nothing is sent when no id is collected.
     */
    public void checkCanConsumedOrders() {
        _gpPay.queryPurchasesInApp((sender) -> {
            if (sender != null) {
                List<Purchase> purchaseList = (List<Purchase>) sender;
                List<String> purchases = new ArrayList<>();
                for (Purchase purchase : purchaseList) {

                    String productId = purchase.getSkus().get(0);
                    if (productId != null && productId.contains("topwar.resmastered.playpoint.") && productId.contains("rew")) {

                    } else {
                        purchases.add(purchase.getOrderId());
                    }
                }
                if (purchases.size() > 0) {
                    try {
                        UnityMessage.send("PaycheckConsumedOrders", new JSONArray(purchases).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //--------------------Listeners------------------------
    public class RGPurchaseFinishedListener implements GoogleBillingUtil.OnPurchaseFinishedListener {


        /**
         * Handles only the first purchase in the list. Its queued PayInfo is removed before the
         * state is checked, so a pending purchase also loses its entry. A PURCHASED purchase is
         * acknowledged once. A PENDING one sends Unity PayShowPrompt and skips PayOnComplete. If
         * no queued entry matches, payInfo is null and the exception is swallowed before
         * playerDataString is set, so PayOnComplete carries an empty string.
         */
        @Override
        public void onPurchaseSuccess(List<Purchase> purchases) {
            JSONObject playerData = null;
            String playerDataString = "";
            Log.e("RGPurchaseFinished", "onPurchaseSuccess!!!!!!!!");
            try {
                Purchase purchase = purchases.get(0);
                String productId = purchase.getSkus().get(0);
                PayInfo payInfo = dequeueFirstMatchPayInfo(productId);

                playerData = new JSONObject();

                playerData.put("result", 1);
                playerData.put("pay_method", CHANNEL_PAY);
                playerData.put("signData", purchase.getOriginalJson());
                playerData.put("signature", purchase.getSignature());
                playerData.put("channelOrderId", purchase.getOrderId());
                playerData.put("errMsg", "");
                playerData.put("gameOrderId", payInfo.getOrderId());
                playerData.put("exchangeId", payInfo.getPayExchangeId());
                playerData.put("platformPriceId", purchase.getSkus().get(0));

                playerDataString = playerData.toString();

                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // acknowledge if not yet acknowledged
                    if (!purchase.isAcknowledged()) {
                        _gpPay.acknowledgePurchase(purchase);
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // purchase not complete
                    Log.i("pay", "Purchase pending,need to check");
                    HashMap<String, Object> msg = new HashMap<>();
                    msg.put("title", "system_131845");
                    msg.put("msg", "app_pay_009");
                    UnityMessage.send("PayShowPrompt", msg);
                    return;
                }
            } catch (Exception e) {

            }

            UnityMessage.send("PayOnComplete", playerDataString);
        }

        /**
         * On ITEM_ALREADY_OWNED this first runs checkLostOrders so owned purchases are resent. It
         * then drops the head of payInfoQueue whatever its product id. Finally it reports result 0
         * with errMsg "GP_ERROR_CODE_" plus the code; for example, code 1 gives "GP_ERROR_CODE_1".
         */
        @Override
        public void onPurchaseFail(int responseCode, List<Purchase> purchases) {
            Log.e("RGPurchaseFinished", "onPurchaseFail!!!!!!!!" + responseCode);
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                getInstance().checkLostOrders();
            }

            removeFirstPendingPayInfo();

            JSONObject playerData = null;
            String playerDataString = "";
            try {
                playerData = new JSONObject();
                playerData.put("result", 0);
                playerData.put("errMsg", "GP_ERROR_CODE_" + responseCode);

                playerDataString = playerData.toString();
            } catch (Exception e) {

            }
            UnityMessage.send("PayOnComplete", playerDataString);
        }

        /**
         * The skus argument is used as one product id to remove the matching queue entry, and the
         * removed entry is discarded. Unity always gets result 0 with errMsg
         * GP_ERROR_SERVICE_NOT_SETUP.
         */
        @Override
        public void onPurchaseError(String skus) {
            PayHelper payHelper = getInstance();
            payHelper.dequeueFirstMatchPayInfo(skus);

            JSONObject playerData = null;
            String playerDataString = "";
            try {
                playerData = new JSONObject();
                playerData.put("result", 0);
                playerData.put("errMsg", "GP_ERROR_SERVICE_NOT_SETUP");

                playerDataString = playerData.toString();
            } catch (Exception e) {

            }

            UnityMessage.send("PayOnComplete", playerDataString);

            Log.e("RGPurchaseFinished", "onPurchaseError!!!!!!!!");
        }
    }

    /**
     * Retries the billing connection with a growing delay after transient setup failures. At most
     * one Timer is held at a time. retryTimes is never reset, so the limit counts every retry over
     * the listener's life.
     */
    public class RGStartSetUpListener implements GoogleBillingUtil.OnStartSetupFinishedListener {
        private Timer _setupTimer = null;
        private int retryTimes = 0;
        /**
         * startSetupLoop returns once retryTimes exceeds this value. That allows up to 11 retries,
         * scheduled 5 s, 10 s and so on up to 55 s after the failure that triggered each one.
         */
        private int retryMaxTimes = 10;

        @Override
        public void onSetupSuccess() {
            stopSetupLoop();
        }

        @Override
        public void onSetupFail(int responseCode) {
            // These four codes are treated as transient and retried. Any other code cancels a
            // pending retry.
            if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ||
                    responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ||
                    responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT ||
                    responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                startSetupLoop();
            } else {
                stopSetupLoop();
            }
        }

        @Override
        public void onSetupError() {
            // An error retries unconditionally, subject to the same limit.
            startSetupLoop();
        }

        private void startSetupLoop() {
            try {
                if (retryTimes > retryMaxTimes)
                    return;
                ++retryTimes;

                // Cancels any earlier timer first, so at most one reconnect stays scheduled.
                stopSetupLoop();
                _setupTimer = new Timer();
                _setupTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's own background thread, not the UI thread.
                        _gpPay.reStartConnection();
                    }
                }, 5000 * retryTimes);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Cancelling drops the scheduled task. Nulling the field lets startSetupLoop create a
         * fresh Timer, since a cancelled Timer cannot schedule again.
         */
        private void stopSetupLoop() {
            try {
                if (_setupTimer != null) {
                    _setupTimer.cancel();
                    _setupTimer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //--------------------PayInfo--------------------------
    public class PayInfo {
        /**
         * Price and currency are captured when the purchase starts. This class reads back only the
         * order id, exchange id and product id.
         */
        String payPrice;
        int payExchangeId;
        String payCurrency;
        String quantity;
        String orderId;
        int rmbPrice;
        /**
         * Full product id, the key dequeueFirstMatchPayInfo matches on.
         */
        String platformPriceId;

        PayInfo(String payPrice, int payExchangeId, String payCurrency, String quantity,
                String orderId, int rmbPrice, String platformPriceId) {
            this.payPrice = payPrice;
            this.payExchangeId = payExchangeId;
            this.payCurrency = payCurrency;
            this.quantity = quantity;
            this.orderId = orderId;
            this.rmbPrice = rmbPrice;
            this.platformPriceId = platformPriceId;
        }

        public String getPlatformPriceId() {
            return platformPriceId;
        }

        public String getPayPrice() {
            return payPrice;
        }

        public int getPayExchangeId() {
            return payExchangeId;
        }

        public String getPayCurrency() {
            return payCurrency;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getOrderId() {
            return orderId;
        }

        public int getRMBPrice() {
            return rmbPrice;
        }
    }

    /**
     * Removes and returns the earliest queued entry whose product id equals platFormId, or null
     * when none matches. With two queued product_30 purchases, the first call returns the older
     * one. The loop breaks right after remove, so shifted indexes are never visited.
     */
    public PayInfo dequeueFirstMatchPayInfo(String platFormId) {
        PayInfo payInfo = null;
        int count = payInfoQueue.size();
        for (int i = 0; i < count; i++) {
            PayInfo info = payInfoQueue.get(i);
            if (info.getPlatformPriceId().equals(platFormId)) {
                payInfoQueue.remove(i);
                payInfo = info;
                break;
            }
        }
        return payInfo;
    }

    /**
     * Removes the oldest entry without looking at its product, and returns null on an empty queue.
     */
    public PayInfo removeFirstPendingPayInfo() {
        if (payInfoQueue.size() > 0) {
            PayInfo payInfo = payInfoQueue.get(0);
            payInfoQueue.remove(0);
            return payInfo;
        }
        return null;
    }
}
