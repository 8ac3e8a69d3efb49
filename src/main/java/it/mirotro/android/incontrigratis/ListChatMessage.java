/*
 * Holds one chat message as values fixed at construction: the first nick, the sender's nick, the
 * text and an integer named Recd.
 */
package it.mirotro.android.incontrigratis;

public class ListChatMessage {

    private int mRecd;
    private String mNick1;
    private String mNickSender;
    private String mMessage;


    /**
     * Recd is the last argument here, but it is the first field.
     */
    public ListChatMessage( String Nick1, String nickSender, String Message, int Recd){

        mNick1 = Nick1;
        mNickSender = nickSender;
        mMessage = Message;
        mRecd = Recd;
    }

    public String getNick1() {
        return mNick1;
    }

    public String getNickSender() {
        return mNickSender;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getRecd() {
        return mRecd;
    }

}
