/*
 * Stand-in for the in-app purchase (billing) SDK's Plasma (no registry serves the SDK). It is
 * an in-memory store: each item group has a catalogue (filled with setCatalogue) and the paid
 * purchases made in it. Answers come on the main thread with the caller's transaction id, as a
 * network answer would come.
 *
 * Status codes of this stand-in: 0 success; 1 the purchase was not paid (no item; the default,
 * until setPaid(true)); 5 the item group has no catalogue, or the asked item is not in it.
 * Lists are paged: start is 1-based, count is the most entries answered.
 * A purchase with no item id ("simple purchase") buys the group's first catalogue item.
 */
package com.samsungapps.plasma;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plasma {
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_NOT_PAID = 1;
    private static final int STATUS_NOT_FOUND = 5;

    private static final Map<String, List<ItemInformation>> sCatalogues = new HashMap<String, List<ItemInformation>>();
    private static final Map<String, List<PurchasedItemInformation>> sPurchases = new HashMap<String, List<PurchasedItemInformation>>();
    private static boolean sPaid;
    private static int sPaymentCount;

    private final String mItemGroupId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PlasmaListener mListener;

    public Plasma(String itemGroupId, Activity activity) {
        mItemGroupId = itemGroupId;
    }

    /** Sets the group's catalogue and empties its purchases; null removes the catalogue. */
    public static void setCatalogue(String itemGroupId, List<ItemInformation> items) {
        if (items == null) {
            sCatalogues.remove(itemGroupId);
        } else {
            sCatalogues.put(itemGroupId, new ArrayList<ItemInformation>(items));
        }
        sPurchases.remove(itemGroupId);
    }

    /** Whether the next purchases are paid. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public void setPlasmaListener(PlasmaListener listener) {
        mListener = listener;
    }

    /** Every purchase here is a test purchase, so the flag changes nothing. */
    public void setDeveloperFlag(int flag) {
    }

    public void requestItemInformationList(final int transactionId, final int startNumber, final int count) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ItemInformation> catalogue = sCatalogues.get(mItemGroupId);
                if (catalogue == null) {
                    mListener.onItemInformationListReceived(transactionId, STATUS_NOT_FOUND, null);
                } else {
                    mListener.onItemInformationListReceived(transactionId, STATUS_SUCCESS, page(catalogue, startNumber, count));
                }
            }
        });
    }

    public void requestPurchasedItemInformationList(final int transactionId, final int startNumber, final int count) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasedItemInformationListReceived(transactionId, STATUS_SUCCESS, page(purchases(), startNumber, count));
            }
        });
    }

    public void requestPurchaseItem(int transactionId) {
        requestPurchaseItem(transactionId, null);
    }

    public void requestPurchaseItem(final int transactionId, final String itemId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ItemInformation item = find(itemId);
                if (item == null) {
                    mListener.onPurchaseItemFinished(transactionId, STATUS_NOT_FOUND, null);
                } else if (!sPaid) {
                    mListener.onPurchaseItemFinished(transactionId, STATUS_NOT_PAID, null);
                } else {
                    sPaymentCount++;
                    PurchasedItemInformation purchase = new PurchasedItemInformation(item, "PAY" + sPaymentCount, new Date());
                    purchases().add(purchase);
                    mListener.onPurchaseItemFinished(transactionId, STATUS_SUCCESS, purchase);
                }
            }
        });
    }

    /** The catalogue item with this id, the first one for a null id, or null. */
    private ItemInformation find(String itemId) {
        List<ItemInformation> catalogue = sCatalogues.get(mItemGroupId);
        if (catalogue == null || catalogue.isEmpty()) {
            return null;
        }
        if (itemId == null) {
            return catalogue.get(0);
        }
        for (ItemInformation item : catalogue) {
            if (itemId.equals(item.getItemId())) {
                return item;
            }
        }
        return null;
    }

    private List<PurchasedItemInformation> purchases() {
        List<PurchasedItemInformation> list = sPurchases.get(mItemGroupId);
        if (list == null) {
            list = new ArrayList<PurchasedItemInformation>();
            sPurchases.put(mItemGroupId, list);
        }
        return list;
    }

    private static <T> ArrayList<T> page(List<T> list, int startNumber, int count) {
        int from = Math.min(startNumber - 1, list.size());
        return new ArrayList<T>(list.subList(from, Math.min(from + count, list.size())));
    }
}
