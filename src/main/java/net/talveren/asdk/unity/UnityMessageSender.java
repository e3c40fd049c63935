/*
 * Sends callback messages from Java to Unity game objects. Each public method fixes the Unity
 * method name and hands off to sendMessage, which checks the target and turns the param into JSON.
 * It then wraps that JSON with the guid in a UnityMessageParam, serializes the wrapper too and
 * calls UnitySendMessage.
 */
package net.talveren.asdk.unity;

import com.unity3d.player.UnityPlayer;

import net.talveren.asdk.core.GLog;
import net.talveren.vendor.com.google.gson.Gson;
import net.talveren.vendor.com.google.gson.GsonBuilder;

public abstract class UnityMessageSender {
	
	private static final String TAG = "UnityMessageSender";
	
	public static void sendCancelMessage(String gameObjectName, String guid, String param) {
		sendMessage(gameObjectName, guid, "OnCancel", param);
	}
	
	public static void sendClosedMessage(String gameObjectName, String guid, String param) {
		sendMessage(gameObjectName, guid, "OnClosed", param);
	}
	
	public static void sendFailureMessage(String gameObjectName, String guid, String param) {
		sendMessage(gameObjectName, guid, "OnFailure", param);
	}
	
	private static void sendMessage(String gameObjectName, String guid, String methodName, Object param) {
		// A null or empty name or guid is logged and nothing is sent.
		if(gameObjectName == null || gameObjectName.length() == 0) {
			GLog.e(TAG, "sendMessage failed. Invalid gameObjectName.");
			return;
		}
		if(guid == null || guid.length() == 0) {
			GLog.e(TAG, "sendMessage failed. Invalid guid.");
			return;
		}
		if (null == param) {
			// A null param is replaced so it serializes as {} rather than null.
			param = new Object();
		}
		GsonBuilder gb = new GsonBuilder();
		gb.disableHtmlEscaping();
		Gson gson = gb.create();
        
		// The param becomes JSON text first, so it sits in the outer JSON as a string: "abc"
		// becomes the text "\"abc\"".
		UnityMessageParam messageParam = new UnityMessageParam(guid, gson.toJson(param));
        
		String json = gson.toJson(messageParam);
        
		UnityPlayer.UnitySendMessage(gameObjectName, methodName, json);
	}
	
	public static void sendOpenedMessage(String gameObjectName, String guid, Object param) {
		sendMessage(gameObjectName, guid, "OnOpened", param);
	}
	
	public static void sendSuccessMessage(String gameObjectName, String guid, Object param) {
		sendMessage(gameObjectName, guid, "OnSuccess", param);
	}

    public static void sendSuccessTaskEventMessage(String gameObjectName, String guid, Object param) {
        sendMessage(gameObjectName, guid, "OnReceivedTaskEvent", param);
    }	
}
