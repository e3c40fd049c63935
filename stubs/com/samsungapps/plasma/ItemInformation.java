/*
 * Stand-in for the in-app purchase (billing) SDK's ItemInformation (no registry serves the
 * SDK): one item of the store's catalogue for an item group.
 */
package com.samsungapps.plasma;

public class ItemInformation {
    private final String mItemId;
    private final String mItemName;
    private final String mItemPriceString;
    private final String mItemDescription;

    public ItemInformation(String itemId, String itemName, String itemPriceString, String itemDescription) {
        mItemId = itemId;
        mItemName = itemName;
        mItemPriceString = itemPriceString;
        mItemDescription = itemDescription;
    }

    public String getItemId() {
        return mItemId;
    }

    public String getItemName() {
        return mItemName;
    }

    public String getItemPriceString() {
        return mItemPriceString;
    }

    public String getItemDescription() {
        return mItemDescription;
    }
}
