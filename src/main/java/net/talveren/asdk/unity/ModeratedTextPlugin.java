/*
 * Lets a Unity game create, load, update and delete moderated texts and get each result back as a
 * message. Each call hands the asynchronous ModeratedText API a listener whose callbacks answer
 * the caller's game object and guid with OnSuccess or OnFailure. Created or loaded texts are
 * turned into lists of plain maps so they serialize to JSON. delete and update first load the
 * single text by id and then act on it, so they answer only after two server calls.
 */
package net.talveren.asdk.unity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.talveren.asdk.api.ModeratedText;
import net.talveren.asdk.core.GLog;

import org.apache.http.HeaderIterator;

public class ModeratedTextPlugin extends UnityMessageSender {
	
	private static final String TAG = "ModeratedTextPlugin";
	
	private static ModeratedTextPlugin plugin = new ModeratedTextPlugin();
	
	private ModeratedTextPlugin() {
		
	}
	
	public static ModeratedTextPlugin getInstance() {
		return plugin;
	}
	
	/**
	 * Turns each text into a map with the keys textId, appId, authorId, content and status, in
	 * array order; a null array throws, since the for-each loop reads its length.
	 */
	private List<HashMap<String, Object>> toHashMaps(ModeratedText[] texts) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (ModeratedText info : texts) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("textId", info.getTextId());
			map.put("appId", info.getAppId());
			map.put("authorId", info.getAuthorId());
			map.put("content", info.getContent());
			map.put("status", info.getStatus());
			list.add(map);
		}
		return list;
	}
	
	public void create(final String gameObjectName, final String guid, String text) {
		GLog.v(TAG, "create");
        // A null or empty text fails at once with a fixed message and no server call.
        if (null == text || 0 == text.length()) {
            sendFailureMessage(gameObjectName, guid, "text input is null or its length is zero.");
            return;
        }
		
		ModeratedText.create(text, new ModeratedText.ModeratedTextListener() {
			public void onSuccess(ModeratedText[] textInfo) {
				ModeratedText.logTextInfo(textInfo);
                List<HashMap<String, Object>> maps = toHashMaps(textInfo);
                sendSuccessMessage(gameObjectName, guid, maps);
			}

			// The failure message carries only the response body; the response code and headers
			// are dropped.
			public void onFailure(int responseCode, org.apache.http.HeaderIterator iterator, String content) {
			    sendFailureMessage(gameObjectName, guid, content);
			}
		});
	}

	public void delete(final String gameObjectName, final String guid, final String textId) {
		GLog.v(TAG, "delete");
        if (null == textId || textId.length() <= 0) {
            sendFailureMessage(gameObjectName, guid, "textId is null");
            return;
        }
		
		String[] ids = { textId };
		
		ModeratedText.loadFromIds(ids, new ModeratedText.ModeratedTextListener() {
			public void onSuccess(ModeratedText[] textInfo) {
			    // Exactly one text must come back for the one id asked for; none or several is
			    // reported as a failure.
			    if (null == textInfo || 1 != textInfo.length) {
			        sendFailureMessage(gameObjectName, guid, "cannot load textinfo");
			        return;
			    }
			    ModeratedText mod = textInfo[0];
			    mod.delete(new ModeratedText.SuccessListener() {

			        public void onSuccess() {
			            // A null param is sent as an empty JSON object by sendMessage.
			            sendSuccessMessage(gameObjectName, guid, null);
			        }

			        public void onFailure(int responseCode, org.apache.http.HeaderIterator iterator, String content) {
			            sendFailureMessage(gameObjectName, guid, content);
			        }
			    });
			}

			public void onFailure(int responseCode, HeaderIterator headerIterator, String content) {
			    sendFailureMessage(gameObjectName, guid, content);
			}
		});
	}
	
    public void load(final String gameObjectName, final String guid, String[] ids) {
        GLog.v(TAG, "load");

		// The ids go to the server as given, with no local check.
		ModeratedText.loadFromIds(ids, new ModeratedText.ModeratedTextListener() {
       	
			public void onFailure(int responseCode, org.apache.http.HeaderIterator iterator, String content) {
			    sendFailureMessage(gameObjectName, guid, content);
			}
        	
			public void onSuccess(ModeratedText[] textInfo) {            
                List<HashMap<String, Object>> list = toHashMaps(textInfo);
                sendSuccessMessage(gameObjectName, guid, list);
			}
		});
    }

    public void update(final String gameObjectName, final String guid, final String textId, final String text) {
        GLog.v(TAG, "update");
		
		// textId is not checked here; a null or empty id goes to loadFromIds as given.
		String[] ids = { textId };
		
		ModeratedText.loadFromIds(ids, new ModeratedText.ModeratedTextListener() {
			public void onSuccess(ModeratedText[] textInfo) {
			    if (null == textInfo || 1 != textInfo.length) {
			        sendFailureMessage(gameObjectName, guid, "cannot update textinfo");
			        return;
			    }
			    ModeratedText mod = textInfo[0];
			    // The update runs only on the loaded object, so a text that cannot be loaded is
			    // never updated.
			    mod.update(text, new ModeratedText.SuccessListener() {

			        public void onSuccess() {
			            sendSuccessMessage(gameObjectName, guid, null);
			        }

			        public void onFailure(int responseCode, org.apache.http.HeaderIterator iterator, String content) {
			            sendFailureMessage(gameObjectName, guid, content);
			        }
			    });
			}

			public void onFailure(int responseCode, HeaderIterator headerIterator, String content) {
			    sendFailureMessage(gameObjectName, guid, content);
			}
		});
    }
}
