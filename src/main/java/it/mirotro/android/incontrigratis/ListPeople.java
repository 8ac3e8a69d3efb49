/*
 * Holds one person row as values fixed at construction: user id, nick, age, last-seen time, a
 * thumbnail name and a score.
 */
package it.mirotro.android.incontrigratis;

public class ListPeople {

    private int mIdUser;
    private String mNick;
    private int mAge;
    /**
     * A long, so time values beyond the int range fit.
     */
    private long mLastTime;
    private String mImageResourceId;
    /**
     * Kept as text, so a score is compared as a string, not as a number.
     */
    private String mScore;


    public ListPeople(int id_User, String nick, int age, long lastTime, String imageResourceId, String score) {
        mIdUser = id_User;
        mNick = nick;
        mAge = age;
        mLastTime = lastTime;
        mImageResourceId = imageResourceId;
        mScore = score;

    }

    public int getID_User() {
        return mIdUser;
    }

    public String getNick() {
        return mNick;
    }

    public int getAge() {
        return mAge;
    }

    public  long getLastTime() {
        return mLastTime;
    }

    public String getImageResourceId() {
        return mImageResourceId;
    }

    public String getScore() {
        return mScore;
    }

}
