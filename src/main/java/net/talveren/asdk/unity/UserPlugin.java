package net.talveren.asdk.unity;

import java.util.HashMap;

import net.talveren.asdk.api.GreeUser;

public class UserPlugin {
    /**
     * The user's fields as a map for Unity; a null user gives an empty map.
     */
    public static HashMap<String, Object> toHashMap(GreeUser user) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (user != null) {
            map.put("id", user.getId());
            map.put("nickname", user.getNickname());
            map.put("userGrade", user.getUserGrade());
        }
        return map;
    }
}
