/*
 * Turns each ListMail into a row of the mail_item layout, styled by read state, rose flag and row
 * parity. The ListView recycles rows, so every style, text and visibility that varies between
 * mails is set on every call rather than only where it differs from a default.
 */
package it.mirotro.android.incontrigratis;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MailAdapter extends ArrayAdapter<ListMail> {

    public MailAdapter(Context context, int resource, List<ListMail> mailData) {
        // The layout id passed to super is 0 because getView inflates mail_item itself; the
        // resource argument is not read.
        super(context, 0, mailData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.mail_item, parent, false);
        }

        ListMail mail = getItem(position);

        // Odd positions (1, 3, 5...) get the tinted background and even ones white, which gives
        // alternating stripes.
        if (position % 2 == 1) {
            convertView.setBackgroundColor(Color.parseColor("#FFF79AE3"));
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }
        String readIt = mail.getReadIt();
        TextView tvNickName = (TextView) convertView.findViewById(R.id.nick_mail_sender);
        TextView tvObject = (TextView) convertView.findViewById(R.id.object_mail);
        ImageView roseIcon = (ImageView) convertView.findViewById(R.id.rose);
        // Only the exact string "No" counts as unread; any other value, lowercase included, takes
        // the read styling.
        if (readIt.equals("No")) {
            tvNickName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            // Resetting to NORMAL before BOLD clears italic left on a recycled row by the read
            // branch, so unread rows end up bold only.
            tvNickName.setTypeface(tvNickName.getTypeface(), Typeface.NORMAL);
            tvNickName.setTypeface(tvNickName.getTypeface(), Typeface.BOLD);
            tvNickName.setTextColor(Color.RED);

            tvObject.setTypeface(tvObject.getTypeface(), Typeface.NORMAL);
            tvObject.setTypeface(tvObject.getTypeface(), Typeface.BOLD);
            tvObject.setTextColor(Color.BLACK);

        } else {
            tvNickName.setTypeface(tvNickName.getTypeface(), Typeface.NORMAL);
            tvNickName.setTypeface(tvNickName.getTypeface(), Typeface.ITALIC);
            tvNickName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvNickName.setTextColor(Color.BLACK);

            tvObject.setTypeface(tvObject.getTypeface(), Typeface.NORMAL);
            tvObject.setTypeface(tvObject.getTypeface(), Typeface.ITALIC);
            tvObject.setTextColor(Color.parseColor("#99212020"));
        }
        tvNickName.setText(mail.getNickSender());
        tvObject.setText(Html.fromHtml(mail.getObject()));

        // Visibility is restored first because a recycled row may have hidden the icon; for rose 1
        // or 2 the subject text is then replaced by a fixed string.
        roseIcon.setVisibility(View.VISIBLE);
        if (mail.getRose() == 1) {
            tvObject.setText(R.string.rose_received);
        } else if (mail.getRose() == 2) {
            tvObject.setText(R.string.rose_sent);
        } else
            roseIcon.setVisibility(View.GONE);


        TextView tvDate = (TextView) convertView.findViewById(R.id.date_mail);
        tvDate.setText(mail.getSendDate());
        return convertView;
    }
}
