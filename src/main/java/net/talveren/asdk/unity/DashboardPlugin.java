/*
 * Turns a JSON string from Unity into up to four named string parameters and opens Dashboard with
 * them on UnityPlayer.currentActivity. Gson fills a DashboardParam, getTreeMap drops the empty
 * fields, and the resulting map goes to Dashboard.launch along with launchType. No result message
 * is sent back to Unity.
 */
package net.talveren.asdk.unity;

import com.unity3d.player.UnityPlayer;

import java.util.TreeMap;

import net.talveren.asdk.api.ui.Dashboard;
import net.talveren.asdk.core.GLog;
import net.talveren.vendor.com.google.gson.Gson;
import net.talveren.vendor.com.google.gson.JsonSyntaxException;

public class DashboardPlugin {
    private final static String TAG = "DashboardPlugin";

    private static DashboardPlugin plugin = new DashboardPlugin();
    private DashboardPlugin() {}

    public static DashboardPlugin getInstance() {
        return plugin;
    }

    /**
     * A null or empty jsonText, or one that holds no object (blank or the JSON null literal),
     * launches with an empty parameter map. Malformed JSON is logged, and the dashboard is not
     * launched.
     */
    public void launch(int launchType, String jsonText) {
    	GLog.v(TAG, "launch");
    	try {
    		// Default for null or empty jsonText, so param is never null when getTreeMap runs.
    		DashboardParam param = new DashboardParam();
	    	if(jsonText != null && jsonText.length()>0) {
	    	    Gson gson = new Gson();
	    	    param = gson.fromJson(jsonText, DashboardParam.class);
	    	    if (param == null) param = new DashboardParam();
	    	    GLog.v(TAG, param.toString());
	    	}
	    	Dashboard.launch(UnityPlayer.currentActivity, launchType, param.getTreeMap());
	    	
	    } catch(JsonSyntaxException e) {
	        GLog.printStackTrace(TAG, e);
	    }
    }
    
    /**
     * Gson fills these public fields from JSON keys of the same names, e.g. "leaderboard_id"; keys
     * that match no field are ignored and missing ones stay null.
     */
    class DashboardParam {
        public String app_id  = null;
        public String user_id = null;
        public String leaderboard_id = null;
        public String extra_url = null;

        /**
         * Keeps only non-null, non-empty fields, keyed by their JSON names; e.g.
         * {"app_id":"5","user_id":""} yields {app_id=5}. TreeMap keeps the keys sorted.
         */
        public TreeMap<String,Object> getTreeMap() {
        	TreeMap<String,Object> params = new TreeMap<String,Object>();
        	if(app_id != null && app_id.length()>0) {
                params.put("app_id", app_id);
        	}
        	if(user_id != null && user_id.length()>0) {
                params.put("user_id", user_id);
        	}
        	if(leaderboard_id != null && leaderboard_id.length()>0) {
        		params.put("leaderboard_id", leaderboard_id);
        	}
        	if(extra_url != null && extra_url.length()>0) {
        		params.put("extra_url", extra_url);
        	}
        	return params;
        }

        /**
         * Used only for the verbose log in launch.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("appId = "+app_id+"¬•n");
            builder.append("userId = "+user_id+"¬•n");
            builder.append("leaderboardId = "+leaderboard_id+"¬•n");
            builder.append("extraUrl = "+extra_url+"¬•n");
            return new String(builder);
        }
    }

}
