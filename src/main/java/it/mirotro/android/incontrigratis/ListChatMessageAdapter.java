package it.mirotro.android.incontrigratis;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ListChatMessageAdapter extends ArrayAdapter<ListChatMessage> {

    public ListChatMessageAdapter(@NonNull Context context, int resource, List<ListChatMessage> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Check if there is an existing list item view (called convertView) that we can reuse,
        // otherwise, if convertView is null, then inflate a new list item layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_chat_messages_item, parent, false);
        }

        // inflate list item
        ListChatMessage current = getItem(position);


        // Replace char '§' in newLine
        String message = current.getMessage().replace("§", "\n");


        // If sender of the message is the nick1 user the object must to be message2
        if (current.getNickSender().equals(current.getNick1())){

            TextView message2 = (TextView) convertView.findViewById(R.id.message2);
            message2.setVisibility(View.VISIBLE);
            message2.setText(message);
            convertView.findViewById(R.id.message1).setVisibility(View.GONE);

        } else {

            TextView message1 = (TextView) convertView.findViewById(R.id.message1);
            message1.setVisibility(View.VISIBLE);
            message1.setText(message);
            convertView.findViewById(R.id.message2).setVisibility(View.GONE);

        }

        // Return the whole list item layout so that it can be
        // show in the ListView.
        return convertView;
    }

}
