/*
 * Relays FriendCode calls from Unity: each method starts a FriendCode request whose listener
 * reports failure with the raw response body, and success with a converted payload, to the given
 * game object and guid. The payload is null for deleteCode and verifyCode, a code map for loadCode
 * and requestCode, an array of user ids for loadFriends and one user id for loadOwner. Requests
 * start on the calling thread, with no UI-thread hop. Failure response codes and headers are not
 * forwarded.
 */
package net.talveren.asdk.unity;

import java.util.HashMap;

import net.talveren.asdk.api.FriendCode;
import net.talveren.asdk.core.GLog;

import org.apache.http.HeaderIterator;

public class FriendCodePlugin extends UnityMessageSender {
	/**
	 * Created once in the static initializer below; getInstance returns it.
	 */
	private static FriendCodePlugin plugin;
	private final static String TAG = "FriendCodePlugin";

	private FriendCodePlugin() {

	}

	static {
		plugin = new FriendCodePlugin();
	}

	public static FriendCodePlugin getInstance() {
		return plugin;
	}

	/**
	 * A null code gives an empty map rather than null, so success always carries a map; otherwise
	 * the keys are "code" and "expireTime" with the values FriendCode.Code returns.
	 */
	private HashMap<String, Object> toHashMap(FriendCode.Code code) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (code != null) {
			map.put("code", code.getCode());
			map.put("expireTime", code.getExpireTime());
		}
		return map;
	}

	public void deleteCode(final String gameObjectName, final String guid) {
		GLog.v(TAG, "deleteCode");
		FriendCode.deleteCode(new FriendCode.SuccessListener() {
			@Override
			public void onSuccess() {
				sendSuccessMessage(gameObjectName, guid, null);
			}

			@Override
			public void onFailure(int responseCode, HeaderIterator headers,
					String responseBody) {
				sendFailureMessage(gameObjectName, guid, responseBody);
			}
		});
	}

	public void loadCode(final String gameObjectName, final String guid) {
		GLog.v(TAG, "loadCode");
		FriendCode.loadCode(new FriendCode.CodeListener() {
			@Override
			public void onFailure(int responseCode, HeaderIterator headers,
					String responseBody) {
				sendFailureMessage(gameObjectName, guid, responseBody);
			}

			@Override
			public void onSuccess(FriendCode.Code code) {
				HashMap<String, Object> map = toHashMap(code);
				sendSuccessMessage(gameObjectName, guid, map);
			}
		});
	}

	/**
	 * startIndex and count pass unchanged to FriendCode. On success only user ids are sent, in
	 * entry order, e.g. three entries give a three-element array; the paging values itemsPerPage
	 * and totalResults handed to onSuccess are dropped.
	 */
	public void loadFriends(final String gameObjectName, final String guid,
			int startIndex, int count) {
		GLog.v(TAG, "loadFriends");
		FriendCode.loadFriends(startIndex, count,
				new FriendCode.EntryListGetListener() {
					@Override
					public void onFailure(int responseCode,
							HeaderIterator headers, String responseBody) {
						sendFailureMessage(gameObjectName, guid, responseBody);
					}

					@Override
					public void onSuccess(int startIndex, int itemsPerPage,
							int totalResults, FriendCode.Data[] entries) {
						String[] ids = new String[entries.length];
						for (int i = 0; i < entries.length; i++) {
							ids[i] = entries[i].getUserId();
						}
						sendSuccessMessage(gameObjectName, guid, ids);
					}
				});
	}

	public void loadOwner(final String gameObjectName, final String guid) {
		GLog.v(TAG, "loadOwner");
		FriendCode.loadOwner(new FriendCode.OwnerGetListener() {
			@Override
			public void onFailure(int responseCode, HeaderIterator headers,
					String responseBody) {
				sendFailureMessage(gameObjectName, guid, responseBody);
			}

			@Override
			public void onSuccess(FriendCode.Data owner) {
				sendSuccessMessage(gameObjectName, guid, owner.getUserId());
			}
		});
	}

	/**
	 * expireTime is passed on as given; this method neither parses nor checks it.
	 */
	public void requestCode(final String gameObjectName, final String guid,
			String expireTime) {
		GLog.v(TAG, "requestCode");
		FriendCode.requestCode(expireTime, new FriendCode.CodeListener() {
			@Override
			public void onFailure(int responseCode, HeaderIterator headers,
					String responseBody) {
				sendFailureMessage(gameObjectName, guid, responseBody);
			}

			@Override
			public void onSuccess(FriendCode.Code code) {
				HashMap<String, Object> map = toHashMap(code);
				sendSuccessMessage(gameObjectName, guid, map);
			}
		});
	}

	public void verifyCode(final String gameObjectName, final String guid,
			String userCode) {
		GLog.v(TAG, "verifyCode code=" + userCode);
		FriendCode.verifyCode(userCode, new FriendCode.SuccessListener() {
			@Override
			public void onSuccess() {
                sendSuccessMessage(gameObjectName, guid, null);
			}

			@Override
			public void onFailure(int responseCode, HeaderIterator headers,
					String responseBody) {
			    sendFailureMessage(gameObjectName, guid, responseBody);
			}
		});
	}

}
