/*
 * Connects Unity scripts to Authorizer for login, logout, grade upgrade and session queries, and
 * reports each asynchronous outcome as a success, failure or cancel message to a named Unity game
 * object, tagged with the caller's guid. The login, directLogin, logout, directLogout and accepted
 * upgrade calls are posted to the UI thread of UnityPlayer.currentActivity, so Authorizer runs
 * there whatever thread Unity calls from. Success is reported from UpdatedLocalUserListener, after
 * the local user is refreshed, so onAuthorized and onUpgrade stay empty. The getters answer
 * synchronously on the calling thread.
 */
package net.talveren.asdk.unity;

import com.unity3d.player.UnityPlayer;

import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.storage.CookieStorage;
import net.talveren.asdk.core.util.Url;

public class AuthorizerPlugin extends UnityMessageSender {
    private final static String TAG = "AuthorizerPlugin";

    /**
     * Name, version and revision used for the cookie written after login; getSdkVersion and
     * getSdkRevision return the last two. With these values String.format in the login paths
     * yields the cookie value "3.3.1 Rev. 2", stored under "Unity".
     */
    private final static String MD_NAME = "Unity";
    private final static String MD_VERSION = "3.3.1";
    private final static String MD_REVISION = "2";

    /**
     * Single eager instance; the private constructor leaves getInstance as the only way to reach
     * it.
     */
    private static AuthorizerPlugin plugin = new AuthorizerPlugin();
    private AuthorizerPlugin() {}

    public static AuthorizerPlugin getInstance() {
        return plugin;
    }

    /**
     * Runs the same flow as login, with the same receiver and guid.
     */
    public void authorize(final String gameObjectName, final String guid) {
        login(gameObjectName, guid);
    }

    /**
     * Same flow as login except that user_grade is handed to Authorizer.authorize; unlike upgrade,
     * no range check is done on it here.
     */
    public void directLogin(final String gameObjectName, final String guid, final int user_grade) {
        GLog.v(TAG, "directLogin");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Authorizer.authorize(UnityPlayer.currentActivity,
                        new Authorizer.AuthorizeListener() {
                    @Override
                    public void onError() {
                        // Failures and cancels carry a null payload, so only the receiver and guid
                        // tell Unity which call they answer.
                        sendFailureMessage(gameObjectName, guid, null);
                    }

                    @Override
                    public void onCancel() {
                        sendCancelMessage(gameObjectName, guid, null);
                    }

                    @Override
                    public void onAuthorized() {
                        // do nothing
                    }
                },
                new Authorizer.UpdatedLocalUserListener() {
                    @Override
                    public void onUpdateLocalUser() {
                        GLog.v(TAG, "setOriginalCookie");
                        // The cookie is stored before the success message is sent, so it is
                        // already in place when Unity reacts to success.
                        CookieStorage.setOriginalCookie(MD_NAME, String.format("%s Rev. %s", MD_VERSION, MD_REVISION));
                        sendSuccessMessage(gameObjectName, guid, null);
                    }
                }, user_grade);
            }
        });
    }

    /**
     * Unlike logout, no login listeners are given (the two trailing arguments are null), so only
     * the logout outcome is reported, to logoutReceiver with logoutGuid.
     */
    public void directLogout(final String logoutReceiver, final String logoutGuid) {
        GLog.v(TAG, "directLogout");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Authorizer.directLogout(UnityPlayer.currentActivity, new Authorizer.LogoutListener() {
                            @Override
                            public void onLogout() {
                                sendSuccessMessage(logoutReceiver, logoutGuid, null);
                            }

                            @Override
                            public void onError() {
                                sendFailureMessage(logoutReceiver, logoutGuid, null);
                            }

                            @Override
                            public void onCancel() {
                                sendCancelMessage(logoutReceiver, logoutGuid, null);
                            }
                        }, null, null);
            }
        });
    }

    /**
     * Read straight from Authorizer; isSandbox below asks Url instead.
     */
    public String getOAuthAccessToken() {
        return Authorizer.getOAuthAccessToken();
    }

    public String getOAuthAccessTokenSecret() {
        return Authorizer.getOAuthAccessTokenSecret();
    }

    public String getSdkRevision() {
        return MD_REVISION;
    }

    public String getSdkVersion() {
        return MD_VERSION;
    }

    public boolean isAuthorized() {
        return Authorizer.isAuthorized();
    }

    public boolean isSandbox() {
        return Url.isSandbox();
    }

    /**
     * Error and cancel are reported as soon as Authorizer signals them; success only from
     * onUpdateLocalUser, once the cookie is set.
     */
    public void login(final String gameObjectName, final String guid) {
        GLog.v(TAG, "login");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Authorizer.authorize(UnityPlayer.currentActivity,
                    new Authorizer.AuthorizeListener() {
                        @Override
                        public void onError() {
                            sendFailureMessage(gameObjectName, guid, null);
                        }

                        @Override
                        public void onCancel() {
                            sendCancelMessage(gameObjectName, guid, null);
                        }

                        @Override
                        public void onAuthorized() {
                            // do nothing.
                        }
                    },
                    new Authorizer.UpdatedLocalUserListener() {
                        @Override
                        public void onUpdateLocalUser() {
                            GLog.v(TAG, "setOriginalCookie");
                            CookieStorage.setOriginalCookie(MD_NAME, String.format("%s Rev. %s", MD_VERSION, MD_REVISION));
                            sendSuccessMessage(gameObjectName, guid, null);
                        }
                    });
            }
        });
    }

    /**
     * One call can produce messages to two receivers: the LogoutListener reports to logoutReceiver
     * with logoutGuid, while the AuthorizeListener and UpdatedLocalUserListener passed after it
     * report to loginReceiver with loginGuid whatever Authorizer.logout signals on them.
     */
    public void logout(final String logoutReceiver, final String loginReceiver,
            final String logoutGuid, final String loginGuid) {
        GLog.v(TAG, "logout");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Authorizer.logout(UnityPlayer.currentActivity,
                        new Authorizer.LogoutListener() {
                            @Override
                            public void onLogout() {
                                sendSuccessMessage(logoutReceiver, logoutGuid, null);
                            }

                            @Override
                            public void onError() {
                                sendFailureMessage(logoutReceiver, logoutGuid, null);
                            }

                            @Override
                            public void onCancel() {
                                sendCancelMessage(logoutReceiver, logoutGuid, null);
                            }
                        },
                        new Authorizer.AuthorizeListener() {
                            @Override
                            public void onError() {
                                sendFailureMessage(loginReceiver, loginGuid, null);
                            }

                            @Override
                            public void onCancel() {
                                sendCancelMessage(loginReceiver, loginGuid, null);
                            }

                            @Override
                            public void onAuthorized() {
                                // do nothing.
                            }
                        },
                        new Authorizer.UpdatedLocalUserListener() {
                            @Override
                            public void onUpdateLocalUser() {
                                // Unlike login, this path does not call CookieStorage before
                                // reporting success.
                                sendSuccessMessage(loginReceiver, loginGuid, null);
                            }
                        });
            }
        });
    }

    /**
     * Only grades 2 and 3 reach Authorizer. Any other value fails at once on the calling thread
     * with a text payload, e.g. grade 4 sends "Invalid user grade: 4" to gameObjectName, and
     * Authorizer is never called.
     */
    public void upgrade(final String gameObjectName, final String guid, final int grade) {
        GLog.v(TAG, "upgrade = " + grade);
        if (grade == 2 || grade == 3) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Authorizer.upgrade(UnityPlayer.currentActivity, grade,
                            new Authorizer.UpgradeListener() {
                        // Success is reported from onUpdateLocalUser below, not here.
                        @Override
                        public void onUpgrade() {
                            // do nothing.
                        }

                        @Override
                        public void onError() {
                            sendFailureMessage(gameObjectName, guid, null);
                        }

                        @Override
                        public void onCancel() {
                            sendCancelMessage(gameObjectName, guid, null);
                        }
                    },
                    new Authorizer.UpdatedLocalUserListener() {
                        @Override
                        public void onUpdateLocalUser() {
                            sendSuccessMessage(gameObjectName, guid, null);
                        }
                    });
                }
            });
        } else {
            sendFailureMessage(gameObjectName, guid, "Invalid user grade: " + grade);
        }
    }

}
