/*
 * Stand-in for the platform SDK's ModeratedText (no registry serves the SDK): texts kept by the
 * in-memory server (see GreePlatform). A new or changed text is under review (status 0); each
 * instance is the caller's copy of a text on the server.
 */
package net.talveren.asdk.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talveren.asdk.core.GLog;

public class ModeratedText {
    private static final String TAG = "ModeratedText";
    /** The status of a text the moderators have not yet reviewed. */
    private static final int STATUS_UNDER_REVIEW = 0;

    public interface ModeratedTextListener extends GreePlatform.FailureListener {
        void onSuccess(ModeratedText[] textInfo);
    }

    public interface SuccessListener extends GreePlatform.FailureListener {
        void onSuccess();
    }

    /** The texts on the server, by text id. */
    private static final Map<String, ModeratedText> sTexts = new HashMap<String, ModeratedText>();
    private static int sLastId;

    private final String mTextId;
    private final String mAppId;
    private final String mAuthorId;
    private String mContent;
    private int mStatus;

    private ModeratedText(String textId, String appId, String authorId, String content, int status) {
        mTextId = textId;
        mAppId = appId;
        mAuthorId = authorId;
        mContent = content;
        mStatus = status;
    }

    private ModeratedText copy() {
        return new ModeratedText(mTextId, mAppId, mAuthorId, mContent, mStatus);
    }

    public String getTextId() {
        return mTextId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public String getContent() {
        return mContent;
    }

    public int getStatus() {
        return mStatus;
    }

    /** A new text by the user, under review. */
    public static void create(final String text, final ModeratedTextListener listener) {
        GreePlatform.serve(listener, new GreePlatform.ServerCall() {
            @Override
            public void run(GreeUser user) {
                ModeratedText created = new ModeratedText(Integer.toString(++sLastId),
                        GreePlatform.getApplicationId(), user.getId(), text, STATUS_UNDER_REVIEW);
                sTexts.put(created.mTextId, created);
                listener.onSuccess(new ModeratedText[] { created.copy() });
            }
        });
    }

    /** The texts with these ids, in their order; unknown ids are left out. */
    public static void loadFromIds(final String[] ids, final ModeratedTextListener listener) {
        GreePlatform.serve(listener, new GreePlatform.ServerCall() {
            @Override
            public void run(GreeUser user) {
                List<ModeratedText> found = new ArrayList<ModeratedText>();
                for (String id : ids) {
                    if (sTexts.containsKey(id)) {
                        found.add(sTexts.get(id).copy());
                    }
                }
                listener.onSuccess(found.toArray(new ModeratedText[0]));
            }
        });
    }

    /** Replaces the text; the new text is under review again. */
    public void update(final String text, final SuccessListener listener) {
        GreePlatform.serve(listener, new GreePlatform.ServerCall() {
            @Override
            public void run(GreeUser user) {
                ModeratedText stored = sTexts.get(mTextId);
                if (stored == null) {
                    listener.onFailure(404, null, "no text with id " + mTextId);
                } else {
                    stored.mContent = mContent = text;
                    stored.mStatus = mStatus = STATUS_UNDER_REVIEW;
                    listener.onSuccess();
                }
            }
        });
    }

    public void delete(final SuccessListener listener) {
        GreePlatform.serve(listener, new GreePlatform.ServerCall() {
            @Override
            public void run(GreeUser user) {
                if (sTexts.remove(mTextId) == null) {
                    listener.onFailure(404, null, "no text with id " + mTextId);
                } else {
                    listener.onSuccess();
                }
            }
        });
    }

    public static void logTextInfo(ModeratedText[] texts) {
        for (ModeratedText t : texts) {
            GLog.d(TAG, "textId=" + t.mTextId + " appId=" + t.mAppId + " authorId=" + t.mAuthorId
                    + " status=" + t.mStatus + " content=" + t.mContent);
        }
    }
}
