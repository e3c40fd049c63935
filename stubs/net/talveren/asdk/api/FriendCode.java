/*
 * Stand-in for the platform SDK's FriendCode (no registry serves the SDK): friend codes on the
 * in-memory server (see GreePlatform). Each user has at most one code, with an optional ISO-8601
 * expiry; a user who verifies another's code becomes that user's friend (both ways), and the
 * code's owner is kept as the user's owner. Leaderboard reads the friends.
 */
package net.talveren.asdk.api;

import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendCode {
    public interface SuccessListener extends GreePlatform.FailureListener {
        void onSuccess();
    }

    public interface CodeListener extends GreePlatform.FailureListener {
        void onSuccess(Code code);
    }

    public interface EntryListGetListener extends GreePlatform.FailureListener {
        void onSuccess(int startIndex, int itemsPerPage, int totalResults, Data[] entries);
    }

    public interface OwnerGetListener extends GreePlatform.FailureListener {
        void onSuccess(Data owner);
    }

    /** A user's code and its expiry as it was requested (null when it never expires). */
    public static class Code {
        private final String mCode;
        private final String mExpireTime;
        private final Date mExpiry;

        Code(String code, String expireTime, Date expiry) {
            mCode = code;
            mExpireTime = expireTime;
            mExpiry = expiry;
        }

        public String getCode() {
            return mCode;
        }

        public String getExpireTime() {
            return mExpireTime;
        }
    }

    /** A user the server names. */
    public static class Data {
        private final String mUserId;

        Data(String userId) {
            mUserId = userId;
        }

        public String getUserId() {
            return mUserId;
        }
    }

    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom sRandom = new SecureRandom();
    /** Each user's code, by user id. */
    private static final Map<String, Code> sCodes = new HashMap<String, Code>();
    /** Each user's friends, in the order they became friends. */
    private static final Map<String, Set<String>> sFriends = new HashMap<String, Set<String>>();
    /** For each user, the owner of the code that user verified. */
    private static final Map<String, String> sOwners = new HashMap<String, String>();

    /** The user's friends (read by Leaderboard on the main thread). */
    static Set<String> friendsOf(String userId) {
        Set<String> friends = sFriends.get(userId);
        return friends != null ? friends : Collections.<String>emptySet();
    }

    private static void befriend(String a, String b) {
        if (!sFriends.containsKey(a)) {
            sFriends.put(a, new LinkedHashSet<String>());
        }
        sFriends.get(a).add(b);
    }

    private static String ownerOf(String code) {
        for (Map.Entry<String, Code> e : sCodes.entrySet()) {
            if (e.getValue().mCode.equals(code)) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * Makes the user's code, in place of any earlier one. expireTime is ISO-8601 such as
     * "2030-01-01T00:00:00+0900" or "2030-01-01T00:00:00Z"; empty or null means no expiry.
     */
    public static void requestCode(final String expireTime, final CodeListener listener) {
        GreePlatform.serve(listener, new GreePlatform.ServerCall() {
            @Override
            public void run(GreeUser user) {
                Date expiry = null;
                if (expireTime != null && expireTime.length() > 0) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXX");
                    format.setLenient(false);
                    ParsePosition pos = new ParsePosition(0);
                    expiry = format.parse(expireTime, pos);
                    if (expiry == null || pos.getIndex() != expireTime.length()) {
                        listener.onFailure(400, null, "expire_time is not an ISO-8601 date: " + expireTime);
                        return;
                    }
                }
                String text;
                do {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < 8; i++) {
                        sb.append(LETTERS.charAt(sRandom.nextInt(LETTERS.length())));
                    }
                    text = sb.toString();
                } while (ownerOf(text) != null);
                Code code = new Code(text, expiry != null ? expireTime : null, expiry);
                sCodes.put(user.getId(), code);
                listener.onSuccess(code);
            }
        });
    }

    /** The user's code, or null when the user has none. */
    public static void loadCode(final CodeListener listener) {
        GreePlatform.serve(listener, new GreePlatform.ServerCall() {
            @Override
            public void run(GreeUser user) {
                listener.onSuccess(sCodes.get(user.getId()));
            }
        });
    }

    public static void deleteCode(final SuccessListener listener) {
        GreePlatform.serve(listener, new GreePlatform.ServerCall() {
            @Override
            public void run(GreeUser user) {
                if (sCodes.remove(user.getId()) == null) {
                    listener.onFailure(404, null, "you have no friend code");
                } else {
                    listener.onSuccess();
                }
            }
        });
    }

    /** Makes the user and the code's owner friends of each other. */
    public static void verifyCode(final String code, final SuccessListener listener) {
        GreePlatform.serve(listener, new GreePlatform.ServerCall() {
            @Override
            public void run(GreeUser user) {
                String owner = ownerOf(code);
                if (owner == null) {
                    listener.onFailure(404, null, "no such friend code: " + code);
                } else if (sCodes.get(owner).mExpiry != null && sCodes.get(owner).mExpiry.before(new Date())) {
                    listener.onFailure(404, null, "friend code has expired: " + code);
                } else if (owner.equals(user.getId())) {
                    listener.onFailure(400, null, "cannot verify your own friend code");
                } else {
                    befriend(user.getId(), owner);
                    befriend(owner, user.getId());
                    sOwners.put(user.getId(), owner);
                    listener.onSuccess();
                }
            }
        });
    }

    /** A page (start 1-based) of the user's friends, in the order they became friends. */
    public static void loadFriends(final int startIndex, final int count, final EntryListGetListener listener) {
        GreePlatform.serve(listener, new GreePlatform.ServerCall() {
            @Override
            public void run(GreeUser user) {
                List<String> friends = new ArrayList<String>(friendsOf(user.getId()));
                List<String> page = Leaderboard.page(friends, startIndex, count);
                Data[] entries = new Data[page.size()];
                for (int i = 0; i < entries.length; i++) {
                    entries[i] = new Data(page.get(i));
                }
                listener.onSuccess(startIndex, entries.length, friends.size(), entries);
            }
        });
    }

    /** The owner of the code the user verified. */
    public static void loadOwner(final OwnerGetListener listener) {
        GreePlatform.serve(listener, new GreePlatform.ServerCall() {
            @Override
            public void run(GreeUser user) {
                if (!sOwners.containsKey(user.getId())) {
                    listener.onFailure(404, null, "you have verified no friend code");
                } else {
                    listener.onSuccess(new Data(sOwners.get(user.getId())));
                }
            }
        });
    }
}
