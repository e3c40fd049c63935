/*
 * Takes one broadcast and passes the same context and intent, in turn, to a fresh instance of each
 * of two SDK receivers, so a single receiver entry serves both.
 */
package com.melvinix.rise2fame.unity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.MultipleInstallBroadcastReceiver;
import com.sponsorpay.sdk.android.advertiser.InstallReferrerReceiver;

public class PluginReciver extends BroadcastReceiver 
{
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
	    // Forward the install referrer broadcast to each SDK's receiver
	    new InstallReferrerReceiver().onReceive(context,intent);
	    		
	    new MultipleInstallBroadcastReceiver().onReceive(context,intent);
	    
	}
}
