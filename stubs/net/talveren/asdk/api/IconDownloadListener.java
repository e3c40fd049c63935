/*
 * Stand-in for the platform SDK's IconDownloadListener (no registry serves the SDK): how the
 * in-memory server (see GreePlatform) answers an icon download.
 */
package net.talveren.asdk.api;

import android.graphics.Bitmap;

public interface IconDownloadListener extends GreePlatform.FailureListener {
    void onSuccess(Bitmap image);
}
