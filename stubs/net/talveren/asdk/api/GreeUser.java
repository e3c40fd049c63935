/*
 * Stand-in for the platform SDK's GreeUser: a user of the in-memory server (see GreePlatform).
 */
package net.talveren.asdk.api;

public class GreeUser {
    private final String mId;
    private final String mNickname;
    private int mUserGrade;

    public GreeUser(String id, String nickname, int userGrade) {
        mId = id;
        mNickname = nickname;
        mUserGrade = userGrade;
    }

    public String getId() {
        return mId;
    }

    public String getNickname() {
        return mNickname;
    }

    public int getUserGrade() {
        return mUserGrade;
    }

    public void setUserGrade(int userGrade) {
        mUserGrade = userGrade;
    }
}
