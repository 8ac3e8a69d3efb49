package it.mirotro.android.incontrigratis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class ListPeopleAdapter extends ArrayAdapter<ListPeople> {

    public ListPeopleAdapter(Context context, int id, List<ListPeople> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Check if there is an existing list item view (called convertView) that we can reuse,
        // otherwise, if convertView is null, then inflate a new list item layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_people_item, parent, false);
        }

        // inflate list item
        ListPeople current = getItem(position);

        // ALTERNATE THE BACKGROUND COLOR OF LIST ITEMS
        if (position % 2 != 0) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                convertView.setBackgroundColor(getContext().getColor(R.color.background));
            }
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }


        // Assign nick from list item
        TextView nick = (TextView) convertView.findViewById(R.id.list_people_nick);
        nick.setText(current.getNick());
        // Assign Age from list item
        TextView age = (TextView) convertView.findViewById(R.id.list_people_age);
        String yearsOld = convertView.getResources().getString(R.string.years_old);

        age.setText(current.getAge() + " " + yearsOld);


        // Check if value's score is 0. If yes we don't show anything
        final String score = current.getScore();

        final TextView shScore = (TextView) convertView.findViewById(R.id.star_text);
        final ImageView vStar = (ImageView) convertView.findViewById(R.id.star);

        if (!score.equals("0")) {

            vStar.setVisibility(View.VISIBLE);
            shScore.setVisibility(View.VISIBLE);
            shScore.setText(score);

        } else {

            vStar.setVisibility(View.GONE);
            shScore.setVisibility(View.GONE);

        }


        // Assign last access label
        TextView lastTime = convertView.findViewById(R.id.list_people_last_access);
        lastTime.setText(findTime(current.getLastTime()));

        // Assign ImageResourceId from list item
        final ImageView imageView = convertView.findViewById(R.id.list_image);
        String imageId = current.getImageResourceId();

        switch (imageId) {
            case "ic_pic_man": //set image to default (man or woman)
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            imageView.setImageResource(R.mipmap.ic_pic_man);
        } else {
        imageView.setImageResource(R.mipmap.ic_picman_foreground);
        }
            break;

            case "ic_pic_woman":

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    imageView.setImageResource(R.mipmap.ic_pic_woman);
                } else {
                    imageView.setImageResource(R.mipmap.ic_picwoman_foreground);
                }
                break;
            default: //else load the image from the server

                Bitmap miniPic = null;
                try {
                    miniPic = new Utils.ShowImage().execute("https://www.meeting-app.example/Miniature/b_" + current.getImageResourceId()).get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }

                imageView.setImageBitmap(miniPic);
                break;
        }

        // Return the whole list item layout so that it can be
        // show in the ListView.
        return convertView;
    }

    // Method to set label Last Access to user
    private String findTime(long lastTime) {

        String lastOnline = null;

        // First get the system time
        Long sysTime = System.currentTimeMillis() / 1000;

        int secondsAgo = (int) (sysTime - lastTime);

        if ((int) (sysTime - 120) < lastTime) {
            lastOnline = getContext().getString(R.string.online_now);
        } else {
            if (secondsAgo / 60 < 60) {
                lastOnline = getContext().getString(R.string.online) + " " + secondsAgo / 60 + " " + getContext().getString(R.string.minutes_ago);
            } else if ((secondsAgo / 60) / 60 < 4) {

                if ((secondsAgo / 60) / 60 == 1) {
                    lastOnline = getContext().getString(R.string.online) + " " + (secondsAgo / 60) / 60 + " " + getContext().getString(R.string.one_hour_ago);
                } else {
                    lastOnline = getContext().getString(R.string.online) + " " + (secondsAgo / 60) / 60 + " " + getContext().getString(R.string.hours_ago);
                }
            }

        }
        return lastOnline;
    }

}
