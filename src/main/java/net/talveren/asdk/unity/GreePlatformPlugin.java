/*
 * Gives Unity access to platform setup, the local user, platform args and OAuth-signed HTTP
 * requests. initialize flattens an XML resource into an options map, decodes the consumer key and
 * secret found there and starts GreePlatform with them, or falls back to initializing from the
 * resource id. signRequest answers asynchronously: each response body is stored in a static map
 * under a fresh UUID, and Unity gets only a JSON summary with the code, headers and that UUID.
 * Unity then takes the body once with getResponse, which removes it from the map.
 */
package net.talveren.asdk.unity;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.GreeUser;
import net.talveren.asdk.api.Request;
import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.request.OnResponseCallback;
import net.talveren.asdk.core.util.ApplicationInfo;
import net.talveren.asdk.core.util.Util;
import net.talveren.vendor.com.google.gson.Gson;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GreePlatformPlugin extends UnityMessageSender {
    private static String TAG = "GreePlatformPlugin";

    private static GreePlatformPlugin plugin = new GreePlatformPlugin();
    /**
     * Bodies waiting for getResponse, keyed by UUID and shared by all requests. ConcurrentHashMap
     * lets callbacks add and getResponse remove without extra locking, and it rejects null values.
     * Each entry stays until taken.
     */
    private static Map<String, String> response = new ConcurrentHashMap<String, String>();
    /**
     * Last value from setPlatformArgs; null until it is first called.
     */
    private JSONObject mArgs = null;

    private GreePlatformPlugin() {}
    
    /**
     * Each header becomes one key, so a repeated header name keeps only its last value; a
     * JSONException stops the copy but keeps the headers read so far. Every caller passes a UUID
     * as responseText, so the "guid" key carries the response-map key, e.g. code 200 with no
     * headers gives responseCode 200, guid set to the UUID and headers {}.
     */
    private String createResponseJSON(int responseCode, HeaderIterator headers, String responseText) {
        JSONObject headerJSON = new JSONObject();
        if(headers != null) {
            try {
                while(headers.hasNext()) {
                    Header header = headers.nextHeader();
                    headerJSON.put(header.getName(), header.getValue());
                }
            } catch (JSONException e) {
                GLog.printStackTrace(TAG, e);
            }
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("responseCode", responseCode);
        map.put("guid", responseText);
        map.put("headers", headerJSON);

        JSONObject jo = new JSONObject(map);
        String jsonText = jo.toString();
        return jsonText;
    }

    public static GreePlatformPlugin getInstance() {
        return plugin;
    }

    /**
     * Flattens the XML: each text node is stored under the name of the last start tag seen, so
     * <applicationId>123</applicationId> gives options["applicationId"] = "123"; nesting and
     * attributes are dropped, and a repeated tag name keeps its last text. Any exception makes the
     * result false, but entries read before it stay in options.
     */
    private boolean loadPlatformConfiguration(int xmlidres, TreeMap<String, Object> options) {
        boolean loaded = false;
        Context context = GreeUnityApplication.getStaticContext();
        Resources r = context.getResources();
        XmlResourceParser xp = r.getXml(xmlidres);
        if (xp != null) {
            try {
                String tag = null;
                int eventType = xp.getEventType();
                while (xp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                    // eventType and getEventType() hold the same event here, since eventType is
                    // re-read after every next().
                    if (eventType == XmlResourceParser.START_TAG) {
                        tag = xp.getName();
                    } else if (xp.getEventType() == XmlResourceParser.TEXT) {
                        String value = xp.getText();
                        options.put(tag, value);
                    }
                    xp.next();
                    eventType = xp.getEventType();
                }
                // Reached only when END_DOCUMENT was hit without an exception.
                loaded = true;
            } catch (Exception e) {
                loaded = false;
            }
            xp.close();
        }
        // Set whether or not loading succeeded, and after parsing, so no value in the XML can
        // override it.
        options.put("suppressNotificationBoardAutoStart", true);
        return loaded;
    }

    public String getAppVersion() {
        return GreePlatform.getAppVersion();
    }

    public String getApplicationId() {
        return ApplicationInfo.getId();
    }

    public String getLocalUser() {
        GLog.v(TAG, "getLocalUser");
        GreeUser user = GreePlatform.getLocalUser();
        // The JSON shape is whatever UserPlugin.toHashMap puts in the map, serialized by Gson.
        HashMap<String, Object> map = UserPlugin.toHashMap(user);
        Gson gson = new Gson();
        String jsonText = gson.toJson(map);
        return jsonText;
    }

    public String getPlatformArgs() {
        // Returns an empty string when setPlatformArgs has not been called, and args that are not
        // URL-encoded as they are.
        try {
            return (mArgs != null) ? URLDecoder.decode(mArgs.toString()) : "";
        } catch (IllegalArgumentException e) {
            return mArgs.toString();
        }
    }

    /**
     * Single use: the first call for a UUID removes and returns its body; a second call, or an
     * unknown UUID, logs an error and returns null.
     */
    public String getResponse(String uuid) {
        String value = null;
        if(response.containsKey(uuid)) {
            value = response.remove(uuid);
        } else {
            GLog.e(TAG,"Not found response specified by uuid");   
        }
        return value;
    }

    public String getSdkBuild() {
        return GreePlatform.getSdkBuild();
    }

    public String getSdkVersion() {
        return GreePlatform.getSdkVersion();
    }

    /**
     * debug is always true here. The decoded path is taken only when loading succeeded and both
     * unityConsumerKey and unityConsumerSecret are present; applicationId and the rest of options,
     * including the forced notification flag, go along with them. Otherwise
     * GreePlatform.initialize gets only the resource id, and the options map built here is not
     * passed.
     */
    public void initialize(Context context) {
        boolean debug = true;
        int id = RR.xml("gree_platform_configuration");
        TreeMap<String, Object> options = new TreeMap<String, Object>();

        if (loadPlatformConfiguration(id, options)) {
            if (options.containsKey("unityConsumerKey") && options.containsKey("unityConsumerSecret")) {
                String consumerKey = (String) options.get("unityConsumerKey");
                String consumerSecret = (String) options.get("unityConsumerSecret");
                byte[] scrambleDigest = Util.getScrambleDigest(context);
                String applicationId = (String) options.get("applicationId");

                // Both values are decoded with the same digest taken from the context before being
                // handed to GreePlatform.
                consumerKey = Util.decryptConsumer(scrambleDigest, consumerKey);
                consumerSecret = Util.decryptConsumer(scrambleDigest, consumerSecret);
                GreePlatform.initializeWithUnencryptedConsumerKeyAndSecret(context, applicationId, consumerKey, consumerSecret, options, debug);
            } else {
                GLog.e(TAG, "consumer key and seret from Unity GUI not found.");
                GreePlatform.initialize(context, id, null);
            }
        } else {
            GLog.e(TAG, "gree_platform_configuration can not be loaded.");
            GreePlatform.initialize(context, id, null);
        }
    }

    /**
     * The args are stored before the message is sent, so getPlatformArgs returns them from then
     * on; GreeReceiver.OnRequestAttributeReceived gets the same JSON text. pm must not be null.
     */
    public void setPlatformArgs(JSONObject pm) {
        mArgs = pm;
        UnityPlayer.UnitySendMessage("GreeReceiver", "OnRequestAttributeReceived", mArgs.toString());
    }

    /**
     * Sends no extra request headers; same as passing null headerParams.
     */
    @Deprecated
    public void signRequest(final String gameObjectName, final String guid, String url, String httpMethod, String params) {
        signRequest(gameObjectName, guid, url, httpMethod, params, null);
    }

    /**
     * params must be a JSON object, and each value is read as a string. Invalid JSON or an
     * encoding error fails like a request that got no answer: code 0, the error text as the
     * response.
     */
    public void signRequest(final String gameObjectName, final String guid, String url, String httpMethod, String params, String headerParams) {
        GLog.v( TAG, "signRequest");
        
        HttpEntity requestBody = null;
        Map<String, String> requestHeaders = null;
        
        try {
            JSONObject jo = new JSONObject(params);
            List<NameValuePair> nvp = new ArrayList<NameValuePair>();
            Iterator<?> it = jo.keys();
            
            while(it.hasNext()) {
                String key = (String) it.next();
                nvp.add(new BasicNameValuePair(key, jo.getString(key)));
            }
            // Builds a form-encoded body in key iteration order, e.g. {"a":"1","b":"x y"} can
            // encode as a=1&b=x+y; the UrlEncodedFormEntity constructor can throw
            // UnsupportedEncodingException, caught below.
            requestBody = new UrlEncodedFormEntity(nvp);
            
            // Headers are parsed only for a non-null, non-empty headerParams; otherwise
            // requestHeaders stays null when handed to oauth.
            if (headerParams != null && headerParams.compareTo("") != 0) {
                requestHeaders = new HashMap<String, String>();
                jo = new JSONObject(headerParams);
                it = jo.keys();
                while(it.hasNext()) {
                    String key = (String) it.next();
                    requestHeaders.put(key, jo.getString(key));
                }
            }

            boolean useIdToken = false;
            Request request = new Request();
            
            request.oauth(url, httpMethod, requestBody, requestHeaders, useIdToken, new OnResponseCallback<String>() {
                @Override
                public void onFailure(int resultCode, HeaderIterator headers, String response) {
                    // Each callback makes its own UUID. A null body is stored as "" because
                    // ConcurrentHashMap rejects null values, and so that Unity's getResponse still
                    // finds an entry instead of logging a miss.
                    String uuid = UUID.randomUUID().toString();
                    if(response != null) {
                        GreePlatformPlugin.response.put(uuid, response);
                        GLog.w(TAG, "Request Failure with a response.");
                    } else {
                        GreePlatformPlugin.response.put(uuid, "");
                        GLog.w(TAG, "Request Failure.");
                    }
                    sendFailureMessage(gameObjectName, guid, createResponseJSON(resultCode, headers, uuid));
                }

                @Override
                public void onSuccess(int responseCode, HeaderIterator headers, String response) {
                    // put the raw string to response map
                    String uuid = UUID.randomUUID().toString();
                    GreePlatformPlugin.response.put(uuid, response);

                    sendSuccessMessage(gameObjectName, guid, createResponseJSON(responseCode, headers, uuid));
                }
            });

        } catch(JSONException | UnsupportedEncodingException e){
            // Parsing and encoding errors end here, before any request is sent. String.valueOf
            // stores "null" when the exception has no message, since the map cannot hold null;
            // null headers give an empty headers object in the JSON.
            GLog.printStackTrace(TAG, e);
            String uuid = UUID.randomUUID().toString();
            response.put(uuid, String.valueOf(e.getMessage()));
            sendFailureMessage(gameObjectName, guid, createResponseJSON(0, null, uuid));
        }
    }
}
