/*
 * Stand-in for the platform SDK's Util (see GreePlatform). Hidden strings are not decoded here:
 * decryptConsumer hands the text back as it came.
 */
package net.talveren.asdk.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
    /** SHA-1 of the app's signing certificate, or of the package name when it has none. */
    public static byte[] getScrambleDigest(Context context) {
        byte[] data = context.getPackageName().getBytes(StandardCharsets.UTF_8);
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                data = signatures[0].toByteArray();
            }
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decodes nothing: the text is handed back as it came. */
    public static String decryptConsumer(byte[] digest, String text) {
        return text;
    }
}
