/*
 * Turns a broadcast that carries an int extra "NotifID" into a status-bar notification. The text
 * comes from one of RiseActivity's static notification strings, chosen by that ID. The
 * notification is posted under the same ID, and tapping it opens RiseActivity with the ID passed
 * back as an extra.
 */
package com.melvinix.rise2fame.unity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DisplayNotification extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		int notifID = intent.getExtras().getInt("NotifID");
	        
	        Intent i = new Intent(context,RiseActivity.class);
	        i.putExtra("NotifID",notifID);
	        
	         // The ID doubles as the request code, so each ID gets its own PendingIntent instead
	         // of sharing one.
	         PendingIntent detailsIntent = PendingIntent.getActivity(context,notifID,i, 0);
	         
	         NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
	 	      
	 	     Notification notif = new Notification(android.R.drawable.btn_star, "Time's up!", System.currentTimeMillis()); 

	 	     CharSequence from = "Rise To Fame";
	 	     CharSequence message = " ";
	 	     
	 	    // Any ID other than the three listed leaves the message as a single space.
	 	    switch(notifID)
	        {
		        case 999999991:
		        {
		        	message=RiseActivity.notificationText1;
		        	break;
		        }
		        case 999999993:
		        {
		        	message=RiseActivity.notificationText3;
		        	break;
		        }
		        case 999999995:
		        {
		        	message=RiseActivity.notificationText5;
		        	break;
		        }
		        default:
		        {
		        	break;
		        }
	        }
	 	     
	 	     notif.setLatestEventInfo(context, 
	 	        from, 
	 	        message, 
	 	        detailsIntent); 
	 	     
	 	     // Auto-cancel removes the notification once it is tapped.
	 	     notif.flags |= Notification.FLAG_AUTO_CANCEL;
	 	     // Posting under notifID replaces any notification already shown with that ID.
	 	     nm.notify(notifID, notif); 	     
	}
}
