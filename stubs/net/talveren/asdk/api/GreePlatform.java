/*
 * Stand-in for the platform SDK's GreePlatform (no registry serves the SDK). Together with the
 * other classes under stubs/net/talveren/asdk it is one in-memory stand-in for the SDK and its
 * server: it keeps the configuration, the signed-in user and the task event dispatcher, and the
 * other stand-ins answer through it on the main thread, as a network answer would come.
 */
package net.talveren.asdk.api;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.TreeMap;

import net.talveren.asdk.api.GreePlatformListener.TaskEventListener;
import net.talveren.asdk.core.TaskEventDispatcher;

import org.apache.http.HeaderIterator;

public class GreePlatform {
    /** What every server call answers while nobody is signed in (with status 401). */
    public static final String UNAUTHORIZED = "Unauthorized: no user is signed in";

    public interface BadgeListener {
        void onBadgeCountUpdated(int count);
    }

    /** How a server call's listener hears of a failure. */
    public interface FailureListener {
        void onFailure(int responseCode, HeaderIterator headers, String response);
    }

    /** The work of a server call, done for the signed-in user on the main thread. */
    public interface ServerCall {
        void run(GreeUser user);
    }

    private static final GreePlatform sInstance = new GreePlatform();
    private static Context sContext;
    private static String sApplicationId;
    private static String sConsumerKey;
    private static String sConsumerSecret;
    private static Map<String, Object> sOptions = new TreeMap<String, Object>();
    private static GreeUser sLocalUser;

    private final TaskEventDispatcher mDispatcher = new TaskEventDispatcher();

    public static GreePlatform instance() {
        return sInstance;
    }

    /** Reads the configuration XML: each element's text under its tag name. */
    public static void initialize(Context context, int resId, Map<String, Object> options) {
        Map<String, Object> config = new TreeMap<String, Object>();
        if (options != null) {
            config.putAll(options);
        }
        try {
            XmlResourceParser xp = context.getResources().getXml(resId);
            String tag = null;
            for (int e = xp.getEventType(); e != XmlResourceParser.END_DOCUMENT; e = xp.next()) {
                if (e == XmlResourceParser.START_TAG) {
                    tag = xp.getName();
                } else if (e == XmlResourceParser.TEXT) {
                    config.put(tag, xp.getText());
                }
            }
            xp.close();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the platform configuration", e);
        }
        initializeWithUnencryptedConsumerKeyAndSecret(context, (String) config.get("applicationId"),
                (String) config.get("consumerKey"), (String) config.get("consumerSecret"), config, false);
    }

    public static void initializeWithUnencryptedConsumerKeyAndSecret(Context context, String applicationId,
            String consumerKey, String consumerSecret, Map<String, Object> options, boolean debug) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sApplicationId = applicationId;
        sConsumerKey = consumerKey;
        sConsumerSecret = consumerSecret;
        sOptions = options != null ? options : new TreeMap<String, Object>();
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getApplicationId() {
        return sApplicationId;
    }

    public static String getConsumerKey() {
        return sConsumerKey;
    }

    public static String getConsumerSecret() {
        return sConsumerSecret;
    }

    public static Object getOption(String key) {
        return sOptions.get(key);
    }

    public static String getAppVersion() {
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSdkVersion() {
        return "3.3.1";
    }

    public static String getSdkBuild() {
        return "stand-in";
    }

    /** The signed-in user, or null. */
    public static GreeUser getLocalUser() {
        return sLocalUser;
    }

    /** Set by the Authorizer stand-in when a user signs in (null when signed out). */
    public static void setLocalUser(GreeUser user) {
        sLocalUser = user;
    }

    /** Runs an answer on the main thread, as a network answer would come. */
    public static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * Serves a server call for the user signed in now: on the main thread, it answers 401 when
     * nobody is signed in, else runs the call.
     */
    public static void serve(final FailureListener listener, final ServerCall call) {
        final GreeUser user = getLocalUser();
        answer(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    listener.onFailure(401, null, UNAUTHORIZED);
                } else {
                    call.run(user);
                }
            }
        });
    }

    public TaskEventDispatcher getTaskEventDispatcher() {
        return mDispatcher;
    }

    public void registerTaskEventListener(TaskEventListener listener) {
        mDispatcher.registerTaskEventListener(listener, true);
    }

    public void unRegisterTaskEventListener(TaskEventListener listener) {
        mDispatcher.unRegisterTaskEventListener(listener);
    }
}
