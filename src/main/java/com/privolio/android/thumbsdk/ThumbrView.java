/*
 * Provides an image button that opens a web sign-in dialog when released, and locks the activity's
 * screen orientation while the dialog is open. When the view is built, it reads the app manifest
 * to learn whether the host activity handles orientation changes itself, and that result decides
 * which orientation is requested on release. The orientation in force before the dialog opened is
 * restored when the dialog is dismissed. While the view is in a window, a connectivity receiver
 * tells a showing dialog when the network is lost.
 */
package com.privolio.android.thumbsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import org.xmlpull.v1.XmlPullParser;

import com.privolio.android.thumbsdk.components.ThumbrWebViewDialog;
import com.privolio.android.thumbsdk.utils.TBrLog;

public class ThumbrView extends ImageButton {
	
    private String mURL = "https://auth.sdk-provider.example/auth/authorize?client_id=YOUR_CLIENT_ID&response_type=token&&country=EN&locale=en&sid=YOUR_SID";
    private int oldOrientation;
    private int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
    private boolean isRequestedOrientation = false;
    private boolean mEnableButtonClose = true; 
    private boolean isConfigchange_orientation = false;
    
    /**
     * Equal to ActivityInfo.CONFIG_ORIENTATION (0x80), so the masked test in the manifest scan
     * passes only when the orientation bit is set.
     */
    public static final int MY_ORIENTATION = 0x80;
    /**
     * Dialog
     */
    private ThumbrWebViewDialog mDialog;
    private final NetworkStateReceiver mNetworkStateReceiver = new NetworkStateReceiver();
    
        
    public ThumbrView(Context context) {
        this(context, null);
        if(context != null){
        	setClickable(true);
        }
        setBackgroundResource(R.drawable.thumbr);
    }

    public ThumbrView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbrView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);  
        if(context != null){
        	setClickable(true);
        }
        setBackgroundResource(R.drawable.thumbr);
        // Runs while the view is built, so the context must already be an Activity; otherwise the
        // cast throws, the catch swallows it, and the view behaves as if the manifest declared no
        // orientation handling.
        check_importConfichange();
      
    }
    
    /**
     * Check if in your manifest config the activitiy have set android:configChanges="orientation"
     * */
    private void check_importConfichange(){
    	   XmlResourceParser xml = null;
    	   try{
    		    
    		    int index = 1;
    		    int lastindex = 0;
    		  
    		    // A non-Activity context throws here, and isConfigchange_orientation stays false.
    		    Activity act = (Activity) getContext();
    		    
    		    String acty =  act.getComponentName().getClassName();
    		    
    		    // Activity "net.app.MainActivity" gives "MainActivity", whatever the app's package.
    		    String NameClassActivity = acty.substring(acty.lastIndexOf('.') + 1);
    	        xml = getContext().createPackageContext(getContext().getPackageName(),0).getAssets().openXmlResourceParser("AndroidManifest.xml");
    	        int eventType = xml.getEventType();
    	        while (eventType != XmlPullParser.END_DOCUMENT) {
    	            switch (eventType) {
    	                case XmlPullParser.START_TAG:
    	                    if(xml.getName().matches("activity")){
    	                    	
    	                        for (int i = 0; i < xml.getAttributeCount(); i++) {   	
    	                        	
    	                        	 if (xml.getAttributeName(i).matches("name")){	                        		
    	                        		 String temp = xml.getAttributeValue(i);
    	                        		 // The match needs exactly one occurrence that is not at
    	                        		 // the start: for ".MainActivity", indexOf and lastIndexOf
    	                        		 // both give 1, so it passes. A name equal to
    	                        		 // "MainActivity" gives 0 and fails.
    	                        		 index = temp.indexOf(NameClassActivity);  
    	                    			 lastindex= temp.lastIndexOf(NameClassActivity);
    	                        	 }
    	                        	 
    	                             // index and lastindex keep their values from earlier name
    	                             // attributes, so the name must come before configChanges on
    	                             // the same tag for the match to refer to that activity.
    	                             if (xml.getAttributeName(i).matches("configChanges")&& index==lastindex && index>0){	                            	
    	                            	 int configChanges = xml.getAttributeIntValue(i,0);  
    	                                 if ((configChanges & ActivityInfo.CONFIG_ORIENTATION) == MY_ORIENTATION){
    	                                	 isConfigchange_orientation=true;
    	                                	 // Leaves only the attribute loop; the check after the
    	                                	 // switch then stops the token walk.
    	                                	 break;
    	                                 }
    	                             }
    	                             
                            	 
    	                        }
    	                    }
    	            }
    	            if (isConfigchange_orientation==true)break;
    	            eventType = xml.nextToken();
    	        }
    	    }catch (Exception e) {
    	    }finally {
    	        // Closes the parser whether the scan ended normally, stopped early or failed.
    	        if (xml != null) xml.close();
    	    }
    }
    
    /**
     * Enable button close dialog webview
     * @param flag
     */
    public void SetEnableButtonClose(boolean flag){
    	mEnableButtonClose = flag;
    }
	
    /**
     * Check is in edit mode
     */
    @Override
    public boolean isInEditMode() {
    	return super.isInEditMode();
    }
    
    // The network receiver is registered while the view is in a window, so the activity is not
    // held once the view leaves it.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Each registration must be matched by the unregister on detach, because Android throws
        // IllegalArgumentException when a receiver that is not registered is unregistered.
        getContext().registerReceiver(mNetworkStateReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(mNetworkStateReceiver);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig); 
    
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	// Every event returns true, so this view consumes all its touches, and the dialog opens
    	// from ACTION_UP here rather than through a click listener.
    	switch(event.getAction())
    	{
	    	case MotionEvent.ACTION_DOWN:
	    		setBackgroundResource(R.drawable.thumbr_press);
	    		break;
	    	case MotionEvent.ACTION_UP:
	    	try{	
	    		mDialog = new ThumbrWebViewDialog(getContext(),mEnableButtonClose);
	    		
	    		    /* Set the dismiss listener */
	    		   mDialog.setOnDismissListener(new OnDismissListener() {
	    		         // Reads oldOrientation when the dialog is dismissed, so it sees the value
	    		         // stored after show() below.
	    		         public void onDismiss(DialogInterface arg0) {
	                             /* Restore the old orientation */
	    		        	 ((Activity)getContext()).setRequestedOrientation(oldOrientation);
	    		         }
	    		       });
	              /* Tell the dialog to load the ThumbrView website and show itself */
	              mDialog.setURL(mURL);
	              mDialog.show();
	              /* Keep the old orientation so we can set it back later */
	              oldOrientation = ((Activity)getContext()).getRequestedOrientation();
	              // The dialog gets the orientation from before any lock, together with whether
	              // setOrientation was called.
	              mDialog.setOldOrientation(((Activity)getContext()).getRequestedOrientation(),isRequestedOrientation);
	              // If the activity handles orientation changes itself, only an orientation set
	              // through setOrientation is applied. Otherwise the current orientation is locked
	              // so the dialog is not recreated by a rotation.
	              if(isConfigchange_orientation==true){
	            	  if (isRequestedOrientation)((Activity)getContext()).setRequestedOrientation(requestedOrientation);
	              }else{           	  
	            	  
	              	Configuration config = getResources().getConfiguration();
	              	int orientation=config.orientation;
	              	
	              	// Maps Configuration values to ActivityInfo values: landscape 2 becomes
	              	// SCREEN_ORIENTATION_LANDSCAPE 0, which the portrait test (1) then skips, and
	              	// portrait 1 becomes SCREEN_ORIENTATION_PORTRAIT 1.
	              	if(orientation==Configuration.ORIENTATION_LANDSCAPE)orientation= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	              	if(orientation==Configuration.ORIENTATION_PORTRAIT)orientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
              		((Activity)getContext()).setRequestedOrientation(orientation);     
	              }
	            }catch (Exception e) {	
	    	    	// Logs and carries on, so a failure while opening still reaches the background
	    	    	// reset below.
	    	    	TBrLog.fl(0, "Failed at: onTouchEvent(.. ) of class ThumbrView with exception: " + e.getMessage());
	    	    }
	    		 // Restores the normal image that ACTION_DOWN replaced, on both the success and
	    		 // the failure path.
	    		 setBackgroundResource(R.drawable.thumbr);
	    		break;
    	}
    	return true;
    }

    /**
     * Inner class, so it reads the outer mDialog directly; it only ever acts on a dialog that is
     * showing.
     */
    private class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            TBrLog.l(0, "Network connectivity change");
            if(intent.getExtras() != null) {
                // Logs only; a connected state does not change the dialog.
                NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                if(ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                    TBrLog.l(0, "Network " + ni.getTypeName() + " connected");
                }
            }
            // Only an explicit no-connectivity extra set to true makes the dialog show its
            // no-network state; a missing extra defaults to false.
            if(intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                            Boolean.FALSE)) {
                TBrLog.l(0, "There's no network connectivity");
                /* If we are showing the dialog, and we lost connection, then inform the user */
                if ((mDialog != null) && (mDialog.isShowing()))
                {
                   mDialog.showNotNetwork();
                }
            }
        }
    }
    
     
    /**
     * Set the message to show when there is a neither a connection established
     * @param errorMessage Error message
     */
    public void setErrorConnectionMessage(String errorMessage){
        // Writes a static field, so the message applies to every ThumbrWebViewDialog, not just
        // this view's.
        ThumbrWebViewDialog.ERRORMESSAGE = errorMessage;
    }
    
   
    /**
     * Takes effect at the next ACTION_UP, and is applied only when the manifest scan found
     * orientation handling; the flag is also passed on to the dialog.
     */
    public void setOrientation(int mOrientation){
    	requestedOrientation = mOrientation;
    	isRequestedOrientation=true;
    }
	
    
    /**
     * Hide toast Log; the argument is ignored
     * @param b
     */
    public void setToastDebug(boolean b){
    	TBrLog.bToastDebug = false; 
    }
}
