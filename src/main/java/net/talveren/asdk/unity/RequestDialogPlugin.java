/*
 * Shows the platform's request dialog from Unity and reports its opening and closing back to the
 * caller's game object. show parses a JSON string into RequestDialogParam with Gson, copies and
 * trims it in a ShowRequestDialogThread and posts that to the UI thread. There run builds the
 * dialog's parameter map and a Handler that turns dialog messages into OnOpened and OnClosed. The
 * last dialog built is kept in mRequestDialog so dismiss can close it.
 */
package net.talveren.asdk.unity;

import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import java.util.TreeMap;

import net.talveren.asdk.api.ui.RequestDialog;
import net.talveren.asdk.core.GLog;
import net.talveren.vendor.com.google.gson.Gson;
import net.talveren.vendor.com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDialogPlugin extends UnityMessageSender {
	private static RequestDialogPlugin plugin = new RequestDialogPlugin();

	private static final String TAG = "RequestDialogPlugin";

	/**
	 * Written by run on the UI thread and read by dismiss; it holds only the most recently shown
	 * dialog.
	 */
	private RequestDialog mRequestDialog = null;

	private RequestDialogPlugin() {

	}

	public static RequestDialogPlugin getInstance() {
		return plugin;
	}

	public void dismiss() {
		GLog.v(TAG, "dismiss");

		// The null check runs on the caller's thread; the dismiss call itself is posted to the UI
		// thread.
		if (mRequestDialog != null) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
				    mRequestDialog.dismiss();
				}
			});
		}
	}

	public void show(String gameObjectName, String guid, String jRequestDialogParam) {
		GLog.v(TAG, "show");

        try {
            Gson g = new Gson();
            RequestDialogParam requestDialogParam =
                g.fromJson(jRequestDialogParam, RequestDialogParam.class);
            UnityPlayer.currentActivity.runOnUiThread(new ShowRequestDialogThread(gameObjectName, guid, requestDialogParam));
        } catch (JsonSyntaxException e) {
        	GLog.printStackTrace(TAG, e);
        }
	}
	
	/**
	 * Gson fills these fields by name, so they must match the JSON keys exactly, e.g.
	 * {"title":"Hi","to_user_id":["a","b"]}.
	 */
	class RequestDialogParam {
		private String list_type;
		private String title;
		private String body;
		private String[] to_user_id;
		private String expire_time;
		private String attrs;
		private String image_url;
	}

	/**
	 * runOnUiThread uses this only as a Runnable, so run executes on the UI thread and no separate
	 * thread is started.
	 */
	class ShowRequestDialogThread extends Thread {
		private String mGameObjectName;
		private String mGuid;
		private String mListType;
		private String mTitle;
		private String mMessage;
		private String[] mUserIds;
		private String mExpireTime;
		private JSONObject mAttr;

		public ShowRequestDialogThread(String gameObjectName, String guid, RequestDialogParam requestDialogParam) {
			mGameObjectName = gameObjectName;
			mGuid = guid;
			
			// A null param, as Gson returns for null input, leaves every field null, and the
			// dialog is shown with an empty map.
			if (null != requestDialogParam) {
				mListType = requestDialogParam.list_type;
				mTitle = requestDialogParam.title;
				mMessage = requestDialogParam.body;
				mUserIds = requestDialogParam.to_user_id;
				// At most 15 user ids are kept: 20 ids are cut to the first 15, in order.
				if (null != mUserIds && mUserIds.length > 15) {
				    GLog.w(TAG, "to_user_ids is too many.");
				    mUserIds = new String[15];
				    for (int i=0; i<15; i++) {
				        mUserIds[i] = requestDialogParam.to_user_id[i];
				    }
				}
				mExpireTime = requestDialogParam.expire_time;
	            if (null != requestDialogParam.attrs) {
    	            // attrs arrives as a JSON string and is parsed into an object; text that fails
    	            // to parse is logged and the attrs key is left out.
    	            try {
                        mAttr = new JSONObject(requestDialogParam.attrs);
                    } catch (JSONException e) {
                        GLog.printStackTrace(TAG, e);
                        mAttr = null;
                    }
	            } else {
	                mAttr = null;
	            }
			}
		}

		public void run() {
			mRequestDialog = new RequestDialog(UnityPlayer.currentActivity);

			TreeMap<String, Object> map = new TreeMap<String, Object>();
			if (null != mTitle && mTitle.length() > 0) {
				map.put("title", mTitle);
			}
			if (null != mMessage && mMessage.length() > 0) {
				map.put("body", mMessage);
			}
			if (null != mListType && mListType.length() > 0) {
				map.put("list_type", mListType);
			}
			if (null != mUserIds && mUserIds.length > 0) {
				map.put("to_user_id", mUserIds);
			}
            if (null != mExpireTime && mExpireTime.length() > 0) {
                map.put("expire_time", mExpireTime);
            }
            if (null != mAttr) {
                map.put("attrs", mAttr);
            }
			mRequestDialog.setParams(map);

			// Created inside run, so the no-argument Handler binds to the UI thread's looper and
			// handles dialog messages there.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// closed
					case 2:
					    // A closed message's obj, if any, is sent in its string form; without one,
					    // sendMessage sends an empty object.
					    if (null != msg.obj) {
					        sendClosedMessage(mGameObjectName, mGuid, msg.obj.toString());
					    } else {
	                        sendClosedMessage(mGameObjectName, mGuid, null);
                        }
						break;

					// opened
					case 1:
                        sendOpenedMessage(mGameObjectName, mGuid, null);
                        break;

					default:
						break;
					}
				}
			};

			mRequestDialog.setHandler(handler);
			mRequestDialog.show();
		}
	}
}
