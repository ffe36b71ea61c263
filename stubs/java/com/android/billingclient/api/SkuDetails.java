package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;

/**
 * Part of the Play Billing stand-in: the price is formatted for the device's locale, as the store
 * does.
 */
public class SkuDetails {
    private final String sku;
    private final long priceAmountMicros;
    private final String currencyCode;
    private final String price;

    SkuDetails(String sku, long priceAmountMicros, String currencyCode) {
        this.sku = sku;
        this.priceAmountMicros = priceAmountMicros;
        this.currencyCode = currencyCode;
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        this.price = format.format(priceAmountMicros / 1000000.0);
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /**
     * Always the current price here, whereas Play gives the price before any discount.
     */
    public long getOriginalPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return currencyCode;
    }
}
