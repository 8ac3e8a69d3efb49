package it.mirotro.android.incontrigratis;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ListTotalChatAdapter extends ArrayAdapter<ListTotalChat> {




    public ListTotalChatAdapter(@NonNull Context context, int resource, List<ListTotalChat> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Check if there is an existing list item view (called convertView) that we can reuse,
        // otherwise, if convertView is null, then inflate a new list item layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_chat_item, parent, false);
        }

        // inflate list item
        ListTotalChat current = getItem(position);


        TextView Nick = (TextView) convertView.findViewById(R.id.Nick);
        Nick.setText(current.getNick2());

        return convertView;
    }




}
