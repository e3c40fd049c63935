/*
 * Stand-in for the in-app purchase (billing) SDK's PurchasedItemInformation (no registry
 * serves the SDK): a paid purchase of a catalogue item, with its payment id and date.
 */
package com.samsungapps.plasma;

import java.util.Date;

public class PurchasedItemInformation extends ItemInformation {
    private final String mPaymentId;
    private final Date mPurchaseDate;

    PurchasedItemInformation(ItemInformation item, String paymentId, Date purchaseDate) {
        super(item.getItemId(), item.getItemName(), item.getItemPriceString(), item.getItemDescription());
        mPaymentId = paymentId;
        mPurchaseDate = purchaseDate;
    }

    public String getPaymentId() {
        return mPaymentId;
    }

    public Date getPurchaseDate() {
        return mPurchaseDate;
    }
}
