/*
 * Hosts the Unity player as the whole content of a full-screen activity and forwards each
 * lifecycle, focus, configuration and key event to it. onCreate builds the player, and every later
 * callback except onActivityResult and onNewIntent uses it. A notification bundle in the intent,
 * at launch or through onNewIntent, opens the notification board, and a dashboard result is
 * reported to Unity as a message.
 */
package net.talveren.asdk.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.notifications.RelayActivity;

/**
 * The class is an Activity class for Unity3D.
 */
public class GreeUnityPlayerActivity extends Activity {
    private static final String TAG = "GreeUnityPlayerActivity";

    /**
     * Set once in onCreate and quit in onDestroy.
     */
    private UnityPlayer mUnityPlayer;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK notifies Unity, calling OnDashboardClosed on the
        // GreeReceiver object with an empty payload.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            UnityPlayer.UnitySendMessage("GreeReceiver", "OnDashboardClosed",  "");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
        GLog.v(TAG, "ConfigurationChanged!!!");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme and requestWindowFeature must come before setContentView below, which would
        // otherwise make requestWindowFeature throw.
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mUnityPlayer = new UnityPlayer(this);
        // Player settings give the GL mode (default 1) and whether to hide the status bar (default
        // true), both needed before init.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);

        if(mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        mUnityPlayer.init(glesMode, false);
        View playerView = mUnityPlayer.getView();
        setContentView(playerView);
        // Focus goes to the player view so key events reach it.
        playerView.requestFocus();

        Bundle bundle = getIntent().getBundleExtra("gree:notification_data");
        if(bundle != null) {
            GLog.v(TAG, "Launching notification board.");
            RelayActivity.redirectToNotificationBoard(this, bundle);
        }
        GLog.v(TAG, "Created!!!");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUnityPlayer.quit();
        GLog.v(TAG, "Destroyed!!!");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player's return value tells Android whether the key was consumed.
        return mUnityPlayer.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
      GLog.v(TAG, "onNewIntent");
      // Same handling as in onCreate, for intents delivered to the running activity.
      Bundle bundle = intent.getBundleExtra("gree:notification_data");
      if(bundle != null) {
          GLog.v(TAG, "Launching notification board.");
          RelayActivity.redirectToNotificationBoard(this, bundle);
      }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        GLog.v(TAG, "Paused!!!");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        GLog.v(TAG, "Resumed!!!");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
        GLog.v(TAG, "WindowFocusChanged!!! - " + String.valueOf(hasFocus));
    }
}
