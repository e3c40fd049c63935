package com.melvinex.risetofame1110;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import net.talveren.asdk.api.notifications.c2dm.GreeC2DMReceiver;
import net.talveren.vendor.com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Relays the GREE push callbacks to the Unity object "GreeReceiver", as the methods OnError,
 * OnMessage and OnRegistered.
 */
public class C2DMReceiver extends GreeC2DMReceiver
{
	private static final String TAG = "C2DMReceiver";
	private static final String RECEIVER = "GreeReceiver";

	private static void sendMessage(String argMethod, String argMessage) 
	{
		Gson gson = new Gson();
		// Gson encodes the text as a JSON string literal, so Unity always gets a quoted, escaped
		// value. For example, abc arrives as "abc", and a null argument arrives as null.
		String json = gson.toJson(argMessage);

		// If Unity's native library is not loaded, this call throws UnsatisfiedLinkError. The
		// message is then only logged and dropped.
		try{
			UnityPlayer.UnitySendMessage(RECEIVER, argMethod, json);
		} catch (UnsatisfiedLinkError e) {
			Log.w(TAG, "Unsatisfied link error occurs. Application process may not exit.");
		}
	}

	// This is a callback for an error condition.
	@Override
	public void onError(Context context, String errorId)
	{
		Log.v(TAG, "onError errorId = " + errorId + " , sendMessage!");
		super.onError(context, errorId);
		sendMessage("OnError", errorId);
	}

	// This is a callback for receiving a message delivered from a push notification server.
	@Override
	public void onMessage(Context context, Intent intent)
	{
		Log.v(TAG, "onMessage, sendMessage!");
		super.onMessage(context, intent);

		Bundle extras = intent.getExtras();
		// Create a Map
		HashMap<String, Object> map = new HashMap<String, Object>();

		// Every extra is copied as it is, and JSONObject turns the map into a single object.
		// OnMessage therefore carries an object's text inside a JSON string.
		for (String key : extras.keySet()){
			Object value = extras.get(key);
			map.put(key, value);
		}

		JSONObject jsonObject = new JSONObject(map);

		sendMessage("OnMessage", jsonObject.toString());
	}

	// This is a callback for successful registration of a registration ID from the push notification server.
	@Override
	public void onRegistered(Context context, String registrationId)
	{
		Log.v(TAG, "onRegistered registraionId = " + registrationId + ", sendMessage!");
		super.onRegistered(context, registrationId);
		sendMessage("OnRegistered", registrationId);
	}
}
