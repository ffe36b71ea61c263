/*
 * Robolectric tests of Google Play billing as the game drives it through RGAndroidUnityHelper.
 * Each test starts from an inventory emptied by consuming every owned purchase. It buys through
 * pay(), which first passes the wanted state to BillingClient.setNextPurchaseState, and reads
 * outcomes from the PayOnComplete, PayShowPrompt, PayResendGoodsList and other messages that
 * TestGame.sent collects.
 */
package com.velvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.velvatro.gp.billing.GoogleBillingUtil;
import com.velvatro.util.RGAndroidUnityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String SKU_1 = "topwar.resmastered.product_1";
    private static final String SKU_6 = "topwar.resmastered.product_6";
    private static final String SKU_30 = "topwar.resmastered.product_30";
    private static final String SKU_REWARD = "topwar.resmastered.playpoint.product_1.rew";

    private BaseActivity activity;

    @Before
    public void launchWithNothingOwned() {
        activity = TestGame.launch(null);
        for (Purchase purchase : owned()) {
            GoogleBillingUtil.getInstance().doConsumeSinglePurchase(purchase.getPurchaseToken());
        }
    }

    private static List<Purchase> owned() {
        List<Purchase> owned = new ArrayList<>();
        // The list is returned right after the query, so this relies on the callback having run
        // before queryPurchasesInApp returns.
        GoogleBillingUtil.getInstance().queryPurchasesInApp(sender -> owned.addAll((List<Purchase>) sender));
        return owned;
    }

    private static JSONObject lastPayResult() throws Exception {
        List<String> results = TestGame.sent("PayOnComplete");
        // Takes the newest message; with none sent, get(-1) throws and the test fails.
        return new JSONObject(results.get(results.size() - 1));
    }

    private static void pay(int purchaseState, int exchangeId, String orderId, String sku) {
        BillingClient.setNextPurchaseState(purchaseState);
        // The amount is always 30 and the role and server ids are fixed, whatever the SKU.
        RGAndroidUnityHelper.payWithProductId(exchangeId, orderId, 30, sku, "role-1", "s1");
    }

    @Test
    public void payEndsPaidUnpaidOrPending() throws Exception {
        pay(Purchase.PurchaseState.PURCHASED, 7, "order-1", SKU_30);
        JSONObject paid = lastPayResult();
        assertEquals(1, paid.getInt("result"));
        assertEquals("order-1", paid.getString("gameOrderId"));
        assertEquals(7, paid.getInt("exchangeId"));
        assertEquals(SKU_30, paid.getString("platformPriceId"));
        assertTrue(owned().get(0).isAcknowledged());

        // No purchase state is set before this call, and the expected outcome is result 0 with
        // errMsg GP_ERROR_CODE_1.
        RGAndroidUnityHelper.payWithProductId(8, "order-2", 6, SKU_6, "role-1", "s1");
        assertEquals(0, lastPayResult().getInt("result"));
        assertEquals("GP_ERROR_CODE_1", lastPayResult().getString("errMsg"));

        pay(Purchase.PurchaseState.PENDING, 9, "order-3", SKU_1);
        // A pending purchase sends one PayShowPrompt and no PayOnComplete, so the count stays at
        // the two earlier results.
        assertEquals(1, TestGame.sent("PayShowPrompt").size());
        assertEquals(2, TestGame.sent("PayOnComplete").size());
    }

    @Test
    public void storePricesComeFromTheStoreForTheDeviceLocale() {
        assertEquals("USD", RGAndroidUnityHelper.getStoreCurrencyCode());
        assertEquals("$29.99", RGAndroidUnityHelper.getPriceTextByGoodsId(SKU_30));
        assertEquals("29.99", RGAndroidUnityHelper.getPriceNumberByGoodsId(SKU_30));
        // The rate is compared as the string of the float quotient 29.99 / 30, about 0.9997.
        assertEquals(29.99F / 30.0F + "", RGAndroidUnityHelper.getStorePriceRate());
        assertEquals("left", RGAndroidUnityHelper.getPricePos());
        assertEquals("$", RGAndroidUnityHelper.getStoreCurrencySign());

        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            // Reconnecting rereads the prices under the German default, which uses a decimal comma
            // and puts the sign after a no-break space. The finally block restores the locale for
            // later tests.
            GoogleBillingUtil.getInstance().reStartConnection();
            assertEquals("29,99\u00a0$", RGAndroidUnityHelper.getPriceTextByGoodsId(SKU_30));
            assertEquals("right", RGAndroidUnityHelper.getPricePos());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void eachWayOfConsumingLeavesTheItemUnowned() {
        // Each consume call is checked on a fresh purchase of the same SKU, and owned() must be
        // empty after each one.
        pay(Purchase.PurchaseState.PURCHASED, 7, "order-1", SKU_30);
        RGAndroidUnityHelper.consumeGoods();
        assertTrue(owned().isEmpty());

        pay(Purchase.PurchaseState.PURCHASED, 7, "order-2", SKU_30);
        RGAndroidUnityHelper.consumeOneGoods(owned().get(0).getPurchaseToken());
        assertTrue(owned().isEmpty());

        pay(Purchase.PurchaseState.PURCHASED, 7, "order-3", SKU_30);
        RGAndroidUnityHelper.consumeOneGoodsBySku(SKU_30);
        assertTrue(owned().isEmpty());
    }

    @Test
    public void lostOrdersAreResentWithTheGameIds() throws Exception {
        pay(Purchase.PurchaseState.PURCHASED, 7, "order-1", SKU_30);
        pay(Purchase.PurchaseState.PENDING, 8, "order-2", SKU_6);
        // Of these three purchases, two are expected in the lost list and two as consumable. The
        // first lost one carries exchange id 7 and order-1.
        pay(Purchase.PurchaseState.PURCHASED, 9, "order-3", SKU_REWARD);

        RGAndroidUnityHelper.checkLostOrders();
        JSONArray lost = new JSONArray(TestGame.sent("PayResendGoodsList").get(0));
        assertEquals(2, lost.length());
        assertEquals(7, lost.getJSONObject(0).getInt("exchangeId"));
        assertEquals("order-1", lost.getJSONObject(0).getString("gameOrderId"));

        RGAndroidUnityHelper.getOrderListSize();
        assertEquals(2, new JSONObject(TestGame.sent("SyncLostOrderSize").get(0)).getInt("size"));

        RGAndroidUnityHelper.checkCanConsumedOrders();
        JSONArray consumable = new JSONArray(TestGame.sent("PaycheckConsumedOrders").get(0));
        assertEquals(2, consumable.length());
        assertTrue(consumable.toString().contains(owned().get(1).getOrderId()));
    }

    @Test
    public void anOwnedItemWithoutAccountIdsIsResentWithTheQueuedIds() throws Exception {
        // bought outside this flow, so the store holds no obfuscated ids for it
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        // The null extras leave SKU_1 owned, so the pay below meets an existing purchase. That
        // purchase is resent with the queued ids, and the pay ends with GP_ERROR_CODE_7.
        GoogleBillingUtil.getInstance().purchaseInApp(activity, SKU_1, null, null, null);

        RGAndroidUnityHelper.payWithProductId(11, "order-11", 1, SKU_1, "role-1", "s1");
        JSONObject resent = new JSONArray(TestGame.sent("PayResendGoodsList").get(0)).getJSONObject(0);
        assertEquals(11, resent.getInt("exchangeId"));
        assertEquals("order-11", resent.getString("gameOrderId"));
        assertEquals("GP_ERROR_CODE_7", lastPayResult().getString("errMsg"));
    }

    @Test
    public void aTransientSetupFailureRetriesTheConnection() throws Exception {
        // The failing setup response must be set before this second launch, so its billing
        // connection fails and pay reports GP_ERROR_SERVICE_NOT_SETUP.
        BillingClient.setNextSetupResponse(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
        TestGame.launch(null);
        pay(Purchase.PurchaseState.PURCHASED, 7, "order-1", SKU_30);
        assertEquals("GP_ERROR_SERVICE_NOT_SETUP", lastPayResult().getString("errMsg"));

        // the first retry comes after five seconds
        Thread.sleep(5500);
        pay(Purchase.PurchaseState.PURCHASED, 7, "order-1", SKU_30);
        assertEquals(1, lastPayResult().getInt("result"));
    }
}
