/*
 * Holds a single nick, set once in the constructor and read through getNick2.
 */
package it.mirotro.android.incontrigratis;

public class ListTotalChat {

    private String mNick2;

    public ListTotalChat(String Nick2){

        mNick2 = Nick2;

    }

    public String getNick2() {
        return mNick2;
    }
}
