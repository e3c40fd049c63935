/*
 * Lets Unity open and close an invite dialog. show parses a JSON query into a parameter object and
 * posts a runnable built from it to the UI thread of the current Unity activity, where the dialog
 * is created and shown. The dialog reports back through a Handler, and its opened and closed
 * events go to the named game object tagged with the caller's guid. The single shared instance
 * keeps the last created dialog so dismiss can close it.
 */
package net.talveren.asdk.unity;

import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import java.util.TreeMap;

import net.talveren.asdk.api.ui.InviteDialog;
import net.talveren.asdk.core.GLog;
import net.talveren.vendor.com.google.gson.Gson;
import net.talveren.vendor.com.google.gson.JsonSyntaxException;

public class InviteDialogPlugin extends UnityMessageSender {
    private static final String TAG = "InviteDialogPlugin";
    private static InviteDialogPlugin plugin = new InviteDialogPlugin();
    /**
     * Set in InviteDialogThread.run on the UI thread and not cleared on dismiss; null until the
     * first show.
     */
    private InviteDialog mInviteDialog = null;

    private InviteDialogPlugin() {}
    
    
    public static InviteDialogPlugin getInstance() {
        return plugin;
    }
    
    public void dismiss (){
        GLog.v(TAG, "dismiss");
        if(this.mInviteDialog != null){
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mInviteDialog.dismiss();
                }
            });
            
        }
    }
    
    
    public void show (String gameObjectName, String guid, String queryString){
        GLog.v(TAG, "show");
        Gson gson = new Gson();
        try {
            // Gson fills body and to_user_id from matching JSON keys; a null or empty query gives
            // a null param, which the constructor turns into defaults.
            InviteDialogParam param = gson.fromJson(queryString,
                    InviteDialogParam.class);
            // Although InviteDialogThread extends Thread, it is only run as a Runnable on the UI
            // thread, so no new thread starts.
            UnityPlayer.currentActivity.runOnUiThread(
                new InviteDialogThread(gameObjectName, guid, param));
            
        } catch (JsonSyntaxException e) {
            // Malformed JSON is only logged; no message reaches Unity.
            GLog.printStackTrace(TAG, e);
        }
    }

    class InviteDialogParam {
        private String body;
        private String[] to_user_id;
    }
    
    class InviteDialogThread extends Thread {
        private String mGameObjectName = null;
        private String mGuid = null;
        private String mMessage = null;
        private String[] mUserIds = null;
        
        public InviteDialogThread(String gameObjectName,
                                  String guid,
                                  InviteDialogParam param) {
            mGameObjectName = gameObjectName;
            mGuid = guid;
            
            if (param != null) {
                mMessage = param.body;
                
                if (param.to_user_id != null) {
                    // At most 15 ids are kept: for 20 ids only indexes 0 to 14 are copied, and
                    // null entries stay null.
                    int length = param.to_user_id.length > 15 ? 15 : param.to_user_id.length;
                    mUserIds = new String[length];
                    for (int i = 0; i < length; i++) {
                        if (param.to_user_id[i] != null) {
                            mUserIds[i] = param.to_user_id[i];
                        }
                    }
                } else {
                    mUserIds = null;
                }
                
            } else {
                // With no params the empty body is later omitted, but this 15-slot array of nulls
                // is non-empty and so is still passed as to_user_id.
                mMessage = "";
                mUserIds = new String[15];
            }
        }
        
        @Override
        public void run() {
            // Only non-empty values are added, so the dialog gets no key for a missing body or id
            // list.
            TreeMap<String, Object> params = new TreeMap<String, Object>();
            if (mMessage != null && mMessage.length() > 0) {
                params.put("body", mMessage);   
            }   
            
            if (mUserIds != null && mUserIds.length > 0) {
                params.put("to_user_id", mUserIds);
            }   
            
            mInviteDialog = new InviteDialog(UnityPlayer.currentActivity);
            mInviteDialog.setParams(params);
            // Created on the UI thread, so this Handler binds to that thread's Looper; what 1
            // reports opened, 2 reports closed with an optional result string.
            Handler h = new Handler() {
                @Override  
                public void handleMessage(Message msg) {
                    
                    switch(msg.what) {
                    case 1:
                      sendOpenedMessage(mGameObjectName, mGuid, null);
                        break;
                        
                    case 2:
                        if (msg.obj != null) {
                            sendClosedMessage(mGameObjectName, mGuid, msg.obj.toString());
                        } else {
                            sendClosedMessage(mGameObjectName, mGuid, null);
                        }
                        break;
                        
                    default:
                        break;
                    }
                }
            };
            mInviteDialog.setHandler(h);
            mInviteDialog.show();
        }
    }
}
