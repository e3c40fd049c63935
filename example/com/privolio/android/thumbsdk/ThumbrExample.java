/*
 * Builds the game's player activity under Robolectric, adds a ThumbrView to it, and sends the view
 * a press and then a release as raw touch events. The release is expected to open a dialog. The
 * example searches that dialog's window for its WebView and prints the last URL that Robolectric's
 * shadow saw it load.
 */
package com.privolio.android.thumbsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.talveren.asdk.unity.GreeUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sign-in button in the game's activity: press and release it, then print the page that
 * its dialog loads.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbrExample {

    @Test
    public void pressAndRelease() {
        // setup() runs the activity through create, start and resume, so the view is added to a
        // live window.
        Activity activity = Robolectric.buildActivity(GreeUnityPlayerActivity.class).setup().get();
        ThumbrView button = new ThumbrView(activity);
        activity.addContentView(button, new ViewGroup.LayoutParams(200, 80));

        // The down event must come before the up, and the dialog is looked up only after both have
        // been sent.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        // getLatestDialog gives the most recently shown dialog; if the release opened none, this
        // chain fails here.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        System.out.println("Dialog loads: " + shadowOf(webView(root)).getLastLoadedUrl());
    }

    /**
     * Searches depth-first in pre-order: the view itself if it is a WebView, else the first match
     * among its children in index order, else null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = webView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
