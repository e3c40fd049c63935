/*
 * Stand-in for the platform SDK's IconDownloadListener (no registry serves the SDK): how the
 * in-memory server (see GreePlatform) answers an icon download.
 */
package net.talveren.asdk.api;

import android.graphics.Bitmap;

import org.apache.http.HeaderIterator;

public interface IconDownloadListener {
    void onSuccess(Bitmap image);

    void onFailure(int responseCode, HeaderIterator headers, String response);
}
