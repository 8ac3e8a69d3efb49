package it.mirotro.android.incontrigratis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Utils {

    /**
     * Downloads the text at the given URL in the background.
     */
    public static class CheckDb extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return DownloadText(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Downloads the image at the given URL in the background.
     */
    public static class ShowImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return DownloadImage(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        }
    }

    static String DownloadText(String MyURL) {

        InputStream in;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            MyURL = MyURL.replace(" ", "%20");
        }
        try {
            in = OpenHttp(MyURL);
        } catch (IOException e1) {
            Log.e("WEB Service", e1.getLocalizedMessage());
            return "";
        }
        if (in == null) {
            return "";
        }

        InputStreamReader inputreader = new InputStreamReader(in);
        String text = "";
        int size;
        char[] inputBuffer = new char[2000];
        try {
            while ((size = inputreader.read(inputBuffer)) > 0) {
                text += String.copyValueOf(inputBuffer, 0, size);
                inputBuffer = new char[2000];
            }
            in.close();
        } catch (IOException e) {
            Log.d("WEB Service", e.getLocalizedMessage());
            return "";
        }

        return text;
    }

    /**
     * Download image  bitmap.
     *
     * @param MyUrl the url of the image
     * @return the bitmap
     */
     public static Bitmap DownloadImage(String MyUrl) {

        InputStream in;
        Bitmap bitmap = null;
        try {
            in = OpenHttp(MyUrl);
            bitmap = BitmapFactory.decodeStream(in);
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            Log.d("WEB Service", e.getLocalizedMessage());
        }

        return bitmap;
    }

    /**
     * Open http input stream.
     *
     * @param MyUrl the my url
     * @return the input stream, or null if the response is not HTTP 200
     * @throws IOException the io exception
     */
    private static InputStream OpenHttp(String MyUrl) throws IOException {

        InputStream in = null;
        int response;

        URL url = new URL(MyUrl);
        URLConnection conn = url.openConnection();

        if (!(conn instanceof HttpURLConnection))                     //non ho un URL verso la rete, esco
            throw new IOException(String.valueOf(R.string.no_connection));
        try {
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        } catch (Exception ex) {
            Log.d("Connection", ex.getLocalizedMessage());
            throw new IOException("Connection Error");
        }
        return in;
    }

    /**
     * Sends the update request for the given user.
     *
     * @param username the username, not encoded
     * @param password the password, not encoded
     */
    public static void UpdateLT(String username, String password){
        new CheckDb().execute("https://www.meetingapp.example/getjson.php?pg=1&id=4&nk="+Uri.encode(username)+"&pd="+Uri.encode(password));
    }

    /**
     * Method for any characters.
     *
     * @param input the input
     * @return the boolean
     */
    public static boolean characters(String input) {
            return !(input.contains("°")||input.contains("\\")||input.contains("\"")||input.contains("/")||
                    input.contains("à")||input.contains("è")||input.contains("é")
                    ||input.contains("ì")||input.contains("ò")||input.contains("ù")||input.contains("€")||
                    input.contains("&")||input.contains("%")||input.contains("¶")||input.contains("+")||
                    input.contains("$")||input.contains("¥")||input.contains("¢")||input.contains("©")||
                    input.contains("®")||input.contains("~")||input.contains("¿")||input.contains("¡")||
                    input.contains("¤")||input.contains("™")||input.contains("÷")||input.contains("|")||
                    input.contains("¦")||input.contains("¬")||input.contains("{")||input.contains("}")||
                    input.contains("[")||input.contains("]")||input.contains("×")||input.contains("§")||
                    input.contains("Ÿ")||input.contains("ð")||input.contains("#"));
    }

    /**
     * Method for the essentials special characters.
     *
     * @param input the input
     * @return the boolean
     */
    public static boolean characterEssential(String input){
        return !(input.contains("\\")||input.contains("/")||
                input.contains("&")||input.contains("%")||input.contains("¶")||
                input.contains("¤")||
                input.contains("|")||input.contains("¦")||input.contains("¬")||input.contains("{")||input.contains("}")||
                input.contains("[")||input.contains("]")||input.contains("×")||
                input.contains("#")||
                input.contains("Ÿ")||input.contains("ð"));
    }


    /**
     * Send a POST http request and return the server response.
     *
     * @param urlString the destination URL
     * @param json the message to send as json
     * @return the string
     * @throws IOException the io exception
     */
    public static String PostRequest(String urlString, String json) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
        String jsonresponse;
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setRequestMethod("POST");
        urlConnection.setFixedLengthStreamingMode(json.getBytes().length);

        urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

        //send the POST out
        OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
        writer.write(json);
        writer.flush();
        writer.close();
        out.close();

        urlConnection.connect();

        //read the response as a string
        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }

        in.close();
        jsonresponse = result.toString();
        urlConnection.disconnect();
        return jsonresponse;
    }
}
