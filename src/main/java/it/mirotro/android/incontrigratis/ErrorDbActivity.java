/*
 * Error screen that shows the db_dont_work message. It also downloads a logo image in the
 * background through Utils.DownloadImage and places it in the layout's ImageView when the task
 * finishes.
 */
package it.mirotro.android.incontrigratis;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressWarnings("ALL")
public class ErrorDbActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_db);
        TextView mEmptyStateTextView = (TextView) findViewById(R.id.empty_view);
        // The text is set at once, while the logo arrives later from the task.
        new DownloadLogo().execute("https://www.app-server.example/Immagini/new_logo.gif");
        mEmptyStateTextView.setText(R.string.db_dont_work);
    }

    //Caricamento logo
    private class DownloadLogo extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {
            return Utils.DownloadImage(url[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            ImageView logo = (ImageView) findViewById(R.id.img_no_connection);
            // The check skips the update when the layout has no such view. A null bitmap from a
            // failed download clears the image.
            if(logo!=null) {
                logo.setImageBitmap(result);
            }
        }
    }
}
