package net.talveren.asdk.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import java.net.URLDecoder;
import java.util.Map;

import net.talveren.asdk.core.GLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is an Activity class for Unity3D. In most cases, you don't have to change the classes.
 * This class locates the path to se SharedPreferences corresponding to Unity3D.
 * Furthermore, when there are multiple Activity-classes, the class which is used by Android 2.2
 * is set here.
 */
public class GreeUnityPlayerProxyActivity extends Activity {
    private static final String TAG = "GreeUnityPlayerProxyActivity";

    /**
     * Copy PlayerPrefs under Unity3D to SharedPreferences used by the gree core as PlayerPrefs.
     *
     * @param context context used to open the SharedPreferences
     * @param acts (class name of activity)
     */
    protected static void copyPlayerPrefs(Context context, String[] acts) {
        // If SharedPreferences used by the gree core is empty, we copy the data
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        // The copy runs only while the core preferences hold nothing, so once any key exists,
        // later launches never overwrite it.
        if (sp.getAll().isEmpty()) {
            SharedPreferences.Editor editor = sp.edit();

            // As you look for PlayerPrefs, it is possible to have multiple SharedPreferences.
            for (String act : acts) {
                SharedPreferences prefs = context.getSharedPreferences(act, MODE_PRIVATE);
                Map<String, ?> dataMap = prefs.getAll();

                // If SharedPreferences is not empty, PlayerPrefs is copied
                if (!dataMap.isEmpty()) {
                    for (Map.Entry<String, ?> e : dataMap.entrySet()) {
                        Object value = e.getValue();
                        // Only Integer, Float and String values are carried over; booleans, longs
                        // and string sets are skipped.
                        if (value.getClass() == Integer.class) {
                            editor.putInt(e.getKey(), (Integer)value);
                        } else if (value.getClass() == Float.class) {
                            editor.putFloat(e.getKey(), (Float)value);
                        } else if (value.getClass() == String.class) {
                            editor.putString(e.getKey(), (String)value);
                        }
                    }

                    // Each non-empty source is committed on its own; when two sources share a key,
                    // the later one in acts wins.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Gets PlatformArgs from the Intent.
     *
     * @param intent
     */
    private void handlePlatformArgs(Intent intent) {
        // Missing extras or a missing greeArgs key leave the platform args as they were.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            GLog.v(TAG, "extras is found");
            if (bundle.containsKey("greeArgs")) {
                GLog.v(TAG, "args is found");
                try {
                    JSONObject platformArgs = new JSONObject(bundle.getString("greeArgs"));
                    GLog.i(TAG, "Intent GreeArgs(raw):" + platformArgs.toString());
                    try {
                        GLog.i(TAG, "Intent GreeArgs(decode):" + URLDecoder.decode(platformArgs.toString()));
                    } catch (IllegalArgumentException e) {
                        // Args that are not URL-encoded are logged raw only, above.
                    }
                    GreePlatformPlugin.getInstance().setPlatformArgs(platformArgs);
                } catch (JSONException e) {
                    // A value that is not valid JSON is only logged, and no platform args are set.
                    GLog.e(TAG, "Not exist gree args data.");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GLog.v(TAG, "Created!!!");
        String[] acts;
        acts = new String[] {"net.talveren.asdk.unity.GreeUnityPlayerActivity",
                             "net.talveren.asdk.unity.GreeUnityPlayerActivity"};
        // Runs before startActivity, so the copy is complete by the time the player activity is
        // launched.
        copyPlayerPrefs(this, acts);
        try {
            // If multiple Activity classes are used, it branches depending on SDK version.
            // Below Android 2.3, Activity is created in acts[0].
            boolean isGingerbreadOrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
            // Index 1 is used on API level 9 and above, index 0 below it.
            Class<?> cls = Class.forName(acts[isGingerbreadOrHigher ? 1 : 0]);

            Intent intent = new Intent(this, cls);

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // Extras are forwarded so the player activity still receives gree:notification_data.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            // Platform args are stored before the launch, so they are in place when the player
            // activity starts.
            handlePlatformArgs(getIntent());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // This activity finishes whether the launch succeeded or the class was not found, so
            // it never stays on the back stack.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GLog.v(TAG, "Destroy!!!");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the platform args are refreshed here; no activity is launched.
        handlePlatformArgs(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GLog.v(TAG, "Resume!!!");
    }

    @Override
    protected void onStop() {
        super.onStop();
        GLog.v(TAG, "Resume!!!");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GLog.v(TAG, "WindowFocusChanged!!! - " + String.valueOf(hasFocus));
    }
}
