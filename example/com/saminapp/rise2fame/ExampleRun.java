/*
 * Starts the app as the launcher would: it takes the application Robolectric already created, adds
 * a "greeArgs" extra to the package's launch intent and builds that launcher activity. The
 * activity the launcher starts next is then built too. After that the code plays the game script,
 * calling login, score creation, score loading and the invite dialog's show and dismiss through
 * the plugin singletons. The main looper is drained after each call. Finally it prints every
 * message recorded on UnityPlayer as object, method and payload.
 */
package com.saminapp.rise2fame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import net.talveren.asdk.unity.AuthorizerPlugin;
import net.talveren.asdk.unity.GreePlatformPlugin;
import net.talveren.asdk.unity.InviteDialogPlugin;
import net.talveren.asdk.unity.LeaderboardPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would (the application, then the launcher intent) and does Unity's
 * part: a game script calls a few plugins, and every message Unity received is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher activity; if none is declared it is
        // null and putExtra throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("greeArgs", "{\"from\":\"example\"}");
        // The class is known only by name from the manifest, so this cast is unchecked; that is
        // what the SuppressWarnings covers.
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity proxy = Robolectric.buildActivity(launcher, launch).setup().get();
        // getNextStartedActivity takes the intent the proxy started. Building the next activity
        // with that same intent keeps its extras.
        Intent started = shadowOf(proxy).getNextStartedActivity();
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(started.getComponent().getClassName()),
                started).setup();
        System.out.println("started " + started.getComponent().getShortClassName()
                + ", application id " + GreePlatformPlugin.getInstance().getApplicationId());

        // The game script's calls.
        AuthorizerPlugin.getInstance().login("Game", "login-1");
        // Runs whatever the call left queued on the main looper, so the state read next includes
        // its result.
        idle();
        System.out.println("local user: " + GreePlatformPlugin.getInstance().getLocalUser());
        LeaderboardPlugin.getInstance().createScore("Game", "score-1", "highscores", 1200);
        idle();
        LeaderboardPlugin.getInstance().loadAllScores("Game", "scores-1", "highscores");
        idle();
        InviteDialogPlugin.getInstance().show("Game", "invite-1", "{\"body\":\"Join me!\",\"to_user_id\":[\"7\"]}");
        idle();
        InviteDialogPlugin.getInstance().dismiss();
        idle();

        // Each recorded message is read as object name, method name and payload, the same order
        // PushAndBadgeTest checks.
        for (String[] m : UnityPlayer.messages) {
            System.out.println("Unity got " + m[0] + "." + m[1] + " " + m[2]);
        }
    }

    /**
     * Runs every task already due on the main looper, in order; tasks posted for later stay
     * queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
