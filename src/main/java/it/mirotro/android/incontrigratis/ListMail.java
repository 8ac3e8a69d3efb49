/*
 * Holds one mail entry as values fixed at construction and read through getters: numeric id,
 * sender nick, subject, send date, a read marker kept as a String, and an integer rose value.
 */
package it.mirotro.android.incontrigratis;

public class ListMail {

    private int mIdMail;
    private String mNickSender;
    private String mObject;
    private String mSendDate;
    private String mReadIt;
    private int mRose;

    /**
     * The id parameter is named IdEmail but is stored in mIdMail.
     */
    public ListMail(int IdEmail, String nickSender, String object, String sendDate, String readIt, int rose) {

        mIdMail = IdEmail;
        mNickSender = nickSender;
        mObject = object;
        mSendDate = sendDate;
        mReadIt = readIt;
        mRose = rose;

    }

    public int getIdMail() {
        return mIdMail;
    }

    public String getNickSender() {
        return mNickSender;
    }

    public String getObject() {
        return mObject;
    }

    public String getSendDate() {
        return mSendDate;
    }

    public String getReadIt() {
        return mReadIt;
    }

    public int getRose() {
        return mRose;
    }

}
