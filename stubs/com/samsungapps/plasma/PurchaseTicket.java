/*
 * Stand-in for the in-app purchase (billing) SDK's PurchaseTicket (no registry serves the
 * SDK). The project only names the type in PlasmaListener.onPurchaseItemInitialized, which this
 * stand-in never calls, so it holds nothing.
 */
package com.samsungapps.plasma;

public class PurchaseTicket {
}
