/*
 * Stand-in for the platform SDK's Leaderboard (no registry serves the SDK): the leaderboards of
 * the in-memory server (see GreePlatform). A board exists once a score is posted to its id (name =
 * id, format 0, empty suffix, high scores first); each user keeps their best score. Scores are
 * read by scope: 0 the user, 1 the user's friends (see FriendCode) and the user, 2 everyone.
 */
package net.talveren.asdk.api;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Leaderboard {
    /** The one sort order of this server: high scores first. */
    private static final int SORT_HIGH_FIRST = 0;

    public interface LeaderboardListener extends GreePlatform.FailureListener {
        void onSuccess(int startIndex, int totalEntry, Leaderboard[] entry);
    }

    public interface ScoreListener extends GreePlatform.FailureListener {
        void onSuccess(Score[] entry);
    }

    public interface SuccessListener extends GreePlatform.FailureListener {
        void onSuccess();
    }

    /** One user's score on a board, with its rank in the list it was read in. */
    public static class Score {
        private final String mUserId;
        private final String mNickname;
        private final long mScore;
        private final int mRank;

        Score(String userId, String nickname, long score, int rank) {
            mUserId = userId;
            mNickname = nickname;
            mScore = score;
            mRank = rank;
        }

        public long getScore() {
            return mScore;
        }

        public String getScoreAsString() {
            return Long.toString(mScore);
        }

        public String getNickname() {
            return mNickname;
        }

        public String getId() {
            return mUserId;
        }

        public int getRank() {
            return mRank;
        }

        /** Users of this server have no picture. */
        public String getThumbnailUrl() {
            return null;
        }
    }

    /** Boards in the order they were made. */
    private static final Map<String, Leaderboard> sBoards = new LinkedHashMap<String, Leaderboard>();
    /** Per board: each user's best score, by user id. */
    private static final Map<String, Map<String, Score>> sScores = new LinkedHashMap<String, Map<String, Score>>();

    private final String mId;

    private Leaderboard(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mId;
    }

    public int getFormat() {
        return 0;
    }

    public int getFormatDecimal() {
        return 0;
    }

    public String getFormatSuffix() {
        return "";
    }

    public boolean isSecret() {
        return false;
    }

    public int getSort() {
        return SORT_HIGH_FIRST;
    }

    /** The entries from start (1-based), at most count of them. */
    static <T> List<T> page(List<T> list, int start, int count) {
        int from = Math.min(Math.max(start, 1) - 1, list.size());
        return new ArrayList<T>(list.subList(from, Math.min(from + Math.max(count, 0), list.size())));
    }

    /** Posts the user's score; it is kept when it beats the user's best on that board. */
    public static void createScore(final String leaderboardId, final long score, final SuccessListener listener) {
        GreePlatform.serve(listener, new GreePlatform.ServerCall() {
            @Override
            public void run(GreeUser user) {
                if (!sBoards.containsKey(leaderboardId)) {
                    sBoards.put(leaderboardId, new Leaderboard(leaderboardId));
                    sScores.put(leaderboardId, new LinkedHashMap<String, Score>());
                }
                Map<String, Score> scores = sScores.get(leaderboardId);
                Score best = scores.get(user.getId());
                if (best == null || score > best.mScore) {
                    scores.put(user.getId(), new Score(user.getId(), user.getNickname(), score, 0));
                }
                listener.onSuccess();
            }
        });
    }

    public static void deleteScore(final String leaderboardId, final SuccessListener listener) {
        GreePlatform.serve(listener, new GreePlatform.ServerCall() {
            @Override
            public void run(GreeUser user) {
                Map<String, Score> scores = sScores.get(leaderboardId);
                if (scores == null || scores.remove(user.getId()) == null) {
                    listener.onFailure(404, null, "no score of yours on leaderboard " + leaderboardId);
                    return;
                }
                listener.onSuccess();
            }
        });
    }

    /**
     * A page of the scope's scores, best first; rank 1 is the best in the scope's list, except for
     * scope 0 (the user alone), which gets the user's rank among everyone. period is not used.
     */
    public static void getScore(final String leaderboardId, final int scope, int period, final int startIndex,
            final int count, final ScoreListener listener) {
        GreePlatform.serve(listener, new GreePlatform.ServerCall() {
            @Override
            public void run(GreeUser user) {
                Map<String, Score> scores = sScores.get(leaderboardId);
                if (scores == null) {
                    listener.onFailure(404, null, "no leaderboard " + leaderboardId);
                    return;
                }
                List<Score> all = new ArrayList<Score>(scores.values());
                Collections.sort(all, new Comparator<Score>() {
                    @Override
                    public int compare(Score a, Score b) {
                        return Long.compare(b.mScore, a.mScore);
                    }
                });
                Set<String> friends = FriendCode.friendsOf(user.getId());
                List<Score> ranked = new ArrayList<Score>();
                for (int i = 0; i < all.size(); i++) {
                    Score s = all.get(i);
                    if (scope == 2 || s.mUserId.equals(user.getId()) || scope == 1 && friends.contains(s.mUserId)) {
                        int rank = scope == 0 ? i + 1 : ranked.size() + 1;
                        ranked.add(new Score(s.mUserId, s.mNickname, s.mScore, rank));
                    }
                }
                listener.onSuccess(page(ranked, startIndex, count).toArray(new Score[0]));
            }
        });
    }

    /** A page of the boards in the order they were made; totalEntry counts them all. */
    public static void loadLeaderboards(final int startIndex, final int count, final LeaderboardListener listener) {
        GreePlatform.serve(listener, new GreePlatform.ServerCall() {
            @Override
            public void run(GreeUser user) {
                List<Leaderboard> boards = page(new ArrayList<Leaderboard>(sBoards.values()), startIndex, count);
                listener.onSuccess(startIndex, sBoards.size(), boards.toArray(new Leaderboard[0]));
            }
        });
    }

    /** Boards have no picture of their own: the answer is a plain grey square. */
    public void loadThumbnail(final IconDownloadListener listener) {
        GreePlatform.serve(listener, new GreePlatform.ServerCall() {
            @Override
            public void run(GreeUser user) {
                Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
                icon.eraseColor(Color.GRAY);
                listener.onSuccess(icon);
            }
        });
    }
}
