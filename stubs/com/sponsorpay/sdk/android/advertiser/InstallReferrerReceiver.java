/*
 * Stand-in for the ad SDK's advertiser InstallReferrerReceiver (no registry serves the
 * SDK): it keeps the install referrer of the broadcast in its own SharedPreferences.
 */
package com.sponsorpay.sdk.android.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {
    /** The SharedPreferences file and key that keep the referrer. */
    private static final String PREFERENCES = "InstallReferrerReceiver";
    private static final String KEY_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_REFERRER, intent.getStringExtra("referrer")).commit();
    }
}
