/*
 * Bridges Unity calls to the leaderboard API: each public method starts an asynchronous request
 * and reports its outcome to the named game object, tagged with the caller's guid, through the
 * inherited success and failure senders. Leaderboards are converted to maps for Unity and cached
 * by id in a static map that score and thumbnail requests read, fetching the full list first on a
 * cache miss. Scores are formatted with their leaderboard's settings, so the leaderboard must be
 * resolved before scores are converted. Thumbnails wait under a random UUID until getIcon takes
 * them out as PNG bytes.
 */
package net.talveren.asdk.unity;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.talveren.asdk.api.IconDownloadListener;
import net.talveren.asdk.api.Leaderboard;
import net.talveren.asdk.api.Leaderboard.LeaderboardListener;
import net.talveren.asdk.api.Leaderboard.Score;
import net.talveren.asdk.api.Leaderboard.ScoreListener;
import net.talveren.asdk.api.Leaderboard.SuccessListener;
import net.talveren.asdk.core.GLog;

import org.apache.http.HeaderIterator;

/**
 * This class is the bridge for unity app to get leaderboard data such as leaderboard information
 * and leaderboard score.
 */
public class LeaderboardPlugin extends UnityMessageSender {
    /**
     * 65535; the upper bound both for scores per request and for the leaderboard list fetched on a
     * cache miss.
     */
    private static final int MAX_SCORE_COUNT = 0xFFFF;
    private static final String TAG = "LeaderboardPlugin";
    private static LeaderboardPlugin plugin = new LeaderboardPlugin();
    /**
     * Shared by every call and replaced wholesale by loadLeaderboards and the cache-miss path of
     * loadScores; as a concurrent map it needs no external locking for reads and writes.
     */
    private static Map<String, Leaderboard> loadedLeaderboards = new ConcurrentHashMap<String, Leaderboard>();
    /**
     * Bitmaps waiting for getIcon, keyed by the UUID sent to Unity; each entry is removed when
     * read, so it can be fetched only once.
     */
    private static Map<String, Bitmap> loadedImage = new ConcurrentHashMap<String, Bitmap>();

    private LeaderboardPlugin() {
    }

    /**
     * The leaderboard object travels along so toHashMaps can format each score with its format and
     * suffix.
     */
    private void _loadScores(final String gameObjectName, final String guid,
            final String leaderboardId, int scope, int period, int startIndex, int maxCount,
            final Leaderboard lb) {
        // scope, period, startIndex and maxCount reach the API unchanged; the listener converts
        // the returned scores and sends them to Unity as one list.
        Leaderboard.getScore(leaderboardId, scope, period, startIndex, maxCount,
                new ScoreListener() {
                    @Override
                    public void onSuccess(Score[] entry) {
                        List<HashMap<String, Object>> list = toHashMaps(lb, entry);
                        LeaderboardPlugin.sendSuccessMessage(gameObjectName, guid, list);
                    }

                    @Override
                    public void onFailure(int statusCode, HeaderIterator headers, String result) {
                        LeaderboardPlugin.sendFailureMessage(gameObjectName, guid, result);
                    }
                });
    }

    /*
     * @name getInstance
     * @brief LeaderboardPlugin Class has singleton pattern.
     * @return (LeaderboardPlugin)The instance of LeaderboardPlugin
     */
    public static LeaderboardPlugin getInstance() {
        return plugin;
    }

    /**
     * Builds one map per score with the keys Unity reads, date always null. With format 0 the
     * formatted value is the raw score, a space and the suffix, so 1200 with suffix pts gives
     * "1200 pts"; any other format uses the score's own string form.
     */
    private List<HashMap<String, Object>> toHashMaps(final Leaderboard lb, Score[] entry) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (Score e : entry) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("leaderboardID", lb.getId());
            map.put("value", e.getScore());
            map.put("date", null);
            if (lb.getFormat() == 0) {
                map.put("formattedvalue",
                        e.getScore() + " " + lb.getFormatSuffix());
            } else {
                map.put("formattedvalue", e.getScoreAsString());
            }
            map.put("nickname", e.getNickname());
            map.put("userId", e.getId());
            map.put("rank", e.getRank());
            map.put("avatarUrl", e.getThumbnailUrl());
            list.add(map);
        }
        return list;
    }

    /**
     * Keys with no source here are set to null and loading to false, so every map carries the same
     * key set.
     */
    private List<HashMap<String, Object>> toHashMaps(Leaderboard[] entry) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (Leaderboard e : entry) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("loading", false);
            map.put("id", e.getId());
            map.put("userScope", null);
            map.put("range", null);
            map.put("timeScope", null);
            map.put("localUserScore", null);
            map.put("maxRange", null);
            map.put("scores", null);
            map.put("title", e.getName());
            map.put("format", e.getFormat());
            map.put("formatDecimal", e.getFormatDecimal());
            map.put("formatSuffix", e.getFormatSuffix());
            map.put("isSecret", e.isSecret());
            map.put("sortOrder", e.getSort());
            list.add(map);
        }
        return list;
    }

    /*
     * @brief Create and upload the leaderboard score.
     * 
     * @param leaderboardId(String) - Leaderboard id.
     * 
     * @param score(long) - leaderboard score.
     */
    public void createScore(final String gameObjectName, final String guid,
            final String leaderboardId, long score) {
        GLog.v(TAG, "createScore");
        // Success has no payload, so Unity receives a null result; failures pass the server's
        // result string.
        Leaderboard.createScore(leaderboardId, score, new SuccessListener() {

            @Override
            public void onFailure(int statusCode, HeaderIterator headers, String result) {
                LeaderboardPlugin.sendFailureMessage(gameObjectName, guid, result);
            }

            @Override
            public void onSuccess() {
                LeaderboardPlugin.sendSuccessMessage(gameObjectName, guid, null);
            }
        });
    }

    /*
     * @brief delete the target leaderboard record.
     * 
     * @param leaderboardId(String) - Leaderboard id.
     */
    public void deleteScore(final String gameObjectName, final String guid,
            final String leaderboardId) {
        // Reported as in createScore: null on success, the result string on failure.
        GLog.v(TAG, "deleteScore");
        Leaderboard.deleteScore(leaderboardId, new SuccessListener() {
            @Override
            public void onSuccess() {
                LeaderboardPlugin.sendSuccessMessage(gameObjectName, guid, null);
            }

            @Override
            public void onFailure(int statusCode, HeaderIterator headers, String result) {
                LeaderboardPlugin.sendFailureMessage(gameObjectName, guid, result);
            }
        });
    }

    /**
     * Returns the bitmap stored under uuid as PNG bytes and removes it, so a second call with the
     * same uuid logs an error and returns null. PNG is lossless, so the quality of 100 has no
     * effect.
     */
    public byte[] getIcon(String uuid) {
        byte[] retVal;

        if (loadedImage.containsKey(uuid) == true) {
            Bitmap bmp = loadedImage.remove(uuid);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bmp.compress(CompressFormat.PNG, 100, byteArrayOutputStream);
            retVal = byteArrayOutputStream.toByteArray();
        } else {
            GLog.e(TAG, "Not found bitmap specified by uuid");
            retVal = null;
        }
        return retVal;
    }

    /*
     * @brief Load all member's leaderboard score, then the score is passed as arguments
     * 
     * @param leaderboardId(String) - Leaderboard id.
     */
    public void loadAllScores(String gameObjectName, String guid, String leaderboardId) {
        // Scope 2 and period 2 from index 1, up to 65535 scores; loadFriendsScores differs only in
        // scope 1, and loadMyScores uses scope 0 with the caller's time scope.
        loadScores(gameObjectName, guid, leaderboardId, 2,
                2, 1, MAX_SCORE_COUNT);
    }

    /*
     * @brief Load friend's leaderboard score, then the score is passed as arguments
     * 
     * @param leaderboardId(String) - Leaderboard id.
     */
    public void loadFriendsScores(String gameObjectName, String guid, String leaderboardId) {
        loadScores(gameObjectName, guid, leaderboardId, 1,
                2, 1, MAX_SCORE_COUNT);
    }

    public void loadIcon(String gameObjectName, String guid, String leaderboardId) {
        GLog.v(TAG, "loadIcon");
        // The icon is returned to Unity as a UUID, which getIcon turns into bytes.
        loadThumbnail(gameObjectName, guid, leaderboardId);
    }

    /*
     * @brief load all registered leaderboard
     * 
     * @param startIndex(int) - The start index of list, usually load process has 1.
     * 
     * @param maxCount(int) - The max count of leaderboard
     */
    public void loadLeaderboards(final String gameObjectName, final String guid, int startIndex,
            int maxCount) {
        GLog.v(TAG, "loadLeaderboards");
        // startIndex and maxCount go straight to the API; the cache is only touched on success.
        Leaderboard.loadLeaderboards(startIndex, maxCount, new LeaderboardListener() {

            @Override
            public void onFailure(int statusCode, HeaderIterator headers, String result) {
                LeaderboardPlugin.sendFailureMessage(gameObjectName, guid, result);
            }

            @Override
            public void onSuccess(int startIndex, int totalEntry, Leaderboard[] entry) {
                // The cache is replaced by just this page, so leaderboards outside startIndex and
                // maxCount drop out and a later loadScores or loadThumbnail for them fetches the
                // list again.
                loadedLeaderboards.clear();
                for (Leaderboard lb : entry) {
                    loadedLeaderboards.put(lb.getId(), lb);
                }
                List<HashMap<String, Object>> lists = toHashMaps(entry);
                LeaderboardPlugin.sendSuccessMessage(gameObjectName, guid, lists);
            }
        });
    }

    /*
     * @brief load local member's leaderboard score, then the score is passed as arguments
     * 
     * @param leaderboardId(String) - Leaderboard id.
     */
    public void loadMyScores(String gameObjectName, String guid, String leaderboardId, int timeScope) {
        loadScores(gameObjectName, guid, leaderboardId, 0, timeScope, 1,
                MAX_SCORE_COUNT);

    }

    /*
     * @brief load leaderboard score for the given scope and period, then the score is passed as arguments
     * 
     * @param leaderboardId(String) - Leaderboard id.
     */
    public void loadScores(final String gameObjectName, final String guid,
            final String leaderboardId, final int scope, final int period, final int startIndex,
            final int maxCount) {
        GLog.v(TAG, "loadScores");
        // A cached leaderboard is used at once; otherwise the whole list from index 1 is fetched
        // and cached, and the id is looked up in it before scores are requested.
        if (loadedLeaderboards.containsKey(leaderboardId) == true) {
            final Leaderboard lb = loadedLeaderboards.get(leaderboardId);
            _loadScores(gameObjectName, guid, leaderboardId, scope, period, startIndex, maxCount, lb);
            
        } else {
            Leaderboard.loadLeaderboards(1, MAX_SCORE_COUNT,
                    new LeaderboardListener() {
                        @Override
                        public void onSuccess(int index, int totalEntry, Leaderboard[] entry) {
                            // Clearing first keeps the cache equal to the latest full list.
                            loadedLeaderboards.clear();
                            for (Leaderboard lb : entry) {
                                loadedLeaderboards.put(lb.getId(), lb);
                            }
                            final Leaderboard lb = loadedLeaderboards.get(leaderboardId);
                            _loadScores(gameObjectName, guid, leaderboardId, scope, period, startIndex, maxCount, lb);
                        }
    
                        @Override
                        public void onFailure(int statusCode, HeaderIterator headers, String result) {
                            LeaderboardPlugin.sendFailureMessage(gameObjectName, guid, result);
                        }
                    });
        }
    }

    /*
     * @brief load leaderboard thumbnail image
     * 
     * @param leaderboardId(String) - Leaderboard id.
     */
    public void loadThumbnail(final String gameObjectName, final String guid,
            final String leaderboardId) {
        // Same cache rule as loadScores, except the fallback adds the fetched leaderboards over
        // what is cached without clearing it, and reports a failure if the id is still unknown.
        if (loadedLeaderboards.containsKey(leaderboardId) == true) {
            Leaderboard lb = loadedLeaderboards.get(leaderboardId);
            lb.loadThumbnail(new IconDownloadListener() {

                @Override
                public void onSuccess(Bitmap image) {
                    // A fresh random UUID per image keeps several pending icons apart; Unity
                    // passes it back to getIcon for the bytes.
                    String uuid = UUID.randomUUID().toString();
                    loadedImage.put(uuid, image);
                    LeaderboardPlugin.sendSuccessMessage(gameObjectName, guid, uuid);
                }

                @Override
                public void onFailure(int statusCode, HeaderIterator headers, String result) {
                    LeaderboardPlugin.sendFailureMessage(gameObjectName, guid, result);
                }
            });
            
        } else {
            Leaderboard.loadLeaderboards(1, MAX_SCORE_COUNT,
                    new LeaderboardListener() {
                        @Override
                        public void onSuccess(int startIndex, int totalEntry, Leaderboard[] entry) {
                            for (Leaderboard lb : entry) {
                                loadedLeaderboards.put(lb.getId(), lb);
                            }
                            Leaderboard lb = loadedLeaderboards.get(leaderboardId);
                            // An id absent from the full list ends here with a failure message
                            // instead of a thumbnail request.
                            if (lb == null) {
                                LeaderboardPlugin.sendFailureMessage(gameObjectName, guid, "Not found leaderboard specified by id");
                                return;
                            }
                            lb.loadThumbnail(new IconDownloadListener() {
                
                                @Override
                                public void onSuccess(Bitmap image) {
                                    String uuid = UUID.randomUUID().toString();
                                    loadedImage.put(uuid, image);
                                    LeaderboardPlugin.sendSuccessMessage(gameObjectName, guid, uuid);
                                }
                
                                @Override
                                public void onFailure(int statusCode, HeaderIterator headers, String result) {
                                    LeaderboardPlugin.sendFailureMessage(gameObjectName, guid, result);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, HeaderIterator headers, String result) {
                            // A failed list request is reported with the server's result string,
                            // and no thumbnail is requested.
                            LeaderboardPlugin.sendFailureMessage(gameObjectName, guid, result);
                        }
                    });
        }
    }
}
