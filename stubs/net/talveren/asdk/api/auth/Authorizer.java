/*
 * Stand-in for the platform SDK's Authorizer (see GreePlatform): signs in at once, with no
 * screen. A sign-in makes a new user of the in-memory server with a fresh random token and
 * secret; answers come on the main thread.
 */
package net.talveren.asdk.api.auth;

import android.app.Activity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.GreeUser;

public class Authorizer {
    public interface AuthorizeListener {
        void onAuthorized();

        void onCancel();

        void onError();
    }

    public interface UpdatedLocalUserListener {
        void onUpdateLocalUser();
    }

    public interface LogoutListener {
        void onLogout();

        void onCancel();

        void onError();
    }

    public interface UpgradeListener {
        void onUpgrade();

        void onCancel();

        void onError();
    }

    private static final AtomicInteger sNextId = new AtomicInteger(1);
    private static String sToken;
    private static String sTokenSecret;

    public static void authorize(Activity activity, AuthorizeListener listener, UpdatedLocalUserListener userListener) {
        authorize(activity, listener, userListener, 1);
    }

    /** Signs in a new user of the given grade, unless one is signed in already. */
    public static void authorize(Activity activity, final AuthorizeListener listener,
            final UpdatedLocalUserListener userListener, final int userGrade) {
        GreePlatform.answer(new Runnable() {
            @Override
            public void run() {
                if (GreePlatform.getLocalUser() == null) {
                    String id = String.valueOf(sNextId.getAndIncrement());
                    sToken = UUID.randomUUID().toString();
                    sTokenSecret = UUID.randomUUID().toString();
                    GreePlatform.setLocalUser(new GreeUser(id, "user" + id, userGrade));
                }
                if (listener != null) {
                    listener.onAuthorized();
                }
                if (userListener != null) {
                    userListener.onUpdateLocalUser();
                }
            }
        });
    }

    /** Signs out, then signs a new user in with the given listeners. */
    public static void logout(final Activity activity, final LogoutListener listener,
            final AuthorizeListener authorizeListener, final UpdatedLocalUserListener userListener) {
        GreePlatform.answer(new Runnable() {
            @Override
            public void run() {
                if (signOut(listener)) {
                    authorize(activity, authorizeListener, userListener);
                }
            }
        });
    }

    /** Signs out only. */
    public static void directLogout(Activity activity, final LogoutListener listener,
            AuthorizeListener authorizeListener, UpdatedLocalUserListener userListener) {
        GreePlatform.answer(new Runnable() {
            @Override
            public void run() {
                signOut(listener);
            }
        });
    }

    public static void upgrade(Activity activity, final int grade, final UpgradeListener listener,
            final UpdatedLocalUserListener userListener) {
        GreePlatform.answer(new Runnable() {
            @Override
            public void run() {
                GreeUser user = GreePlatform.getLocalUser();
                if (user == null) {
                    if (listener != null) {
                        listener.onError();
                    }
                    return;
                }
                user.setUserGrade(grade);
                if (listener != null) {
                    listener.onUpgrade();
                }
                if (userListener != null) {
                    userListener.onUpdateLocalUser();
                }
            }
        });
    }

    public static String getOAuthAccessToken() {
        return isAuthorized() ? sToken : null;
    }

    public static String getOAuthAccessTokenSecret() {
        return isAuthorized() ? sTokenSecret : null;
    }

    public static boolean isAuthorized() {
        return GreePlatform.getLocalUser() != null;
    }

    /** Signs the user out and answers onLogout, or onError when nobody is signed in. */
    private static boolean signOut(LogoutListener listener) {
        boolean signedIn = isAuthorized();
        if (signedIn) {
            GreePlatform.setLocalUser(null);
            sToken = null;
            sTokenSecret = null;
        }
        if (listener != null) {
            if (signedIn) {
                listener.onLogout();
            } else {
                listener.onError();
            }
        }
        return signedIn;
    }
}
