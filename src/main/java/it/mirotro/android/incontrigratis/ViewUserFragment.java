/*
 * Shows another user's profile. When the view is created, it reads the stored nick and password
 * from shared preferences and takes the target user id from the host ViewUserActivity. It then
 * fetches the profile JSON and waits for it, fills the always-present text views, and reveals each
 * optional row only when its value is non-empty. After that it starts two background downloads,
 * one for the public photo list and one for the private photo list; their onPostExecute handlers
 * parse the JSON arrays and launch one image task per slot. Each image task puts its bitmap into a
 * fixed ImageView and wires a click to zoomImageFromThumb, which animates a shared expanded view
 * out of the thumbnail and back again on a second click, with mCurrentAnimatorEffect letting a new
 * zoom cancel a running one.
 */
package it.mirotro.android.incontrigratis;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to a ViewUserActivity, because onCreateView casts the host activity to read its
 * userId; any other host makes that cast throw ClassCastException.
 */
public class ViewUserFragment extends Fragment {

    /**
     * The raw profile response and its parsed values, all written in onCreateView before any view
     * is filled; each parsed value comes from one JSON key, for example mChildren from the key
     * soons and mDateOfBirth from birth.
     */
    String userData, mNick, mGender, mDateOfBirth, mLike, mLookingFor, mRegion, mProvince, mCity, mZodiac, mChildren,
            mHobby, mPet, mSmoke, mReligion, mTelephone, mLastAccess, mSecondLastAccess, mDescription;

    /**
     * The login is read from this preferences file under the two keys below; getString returns its
     * null default when a key is absent.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";

    /**
     * The zoom animator set that is running, or null when none is; every zoom-in and zoom-out
     * stores its set here and clears it in both the end and cancel callbacks, so a later zoom can
     * cancel it.
     */
    private Animator mCurrentAnimatorEffect;
    /**
     * Duration in milliseconds given to both the zoom-in and the zoom-out animator sets.
     */
    private int mShortAnimationDurationEffect;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one has
     * to stay public and take no arguments.
     */
    public ViewUserFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout, reads the login, fetches and parses the profile, fills the views and
     * then starts the two photo-list downloads; on a fetch or parse failure it shows a toast and
     * returns the bare inflated layout, so no photo download is started.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_view_user, container, false);

        // requireNonNull throws if the fragment is not attached to an activity; after this check,
        // the later getActivity() calls in this method are treated as non-null.
        int userId = ((ViewUserActivity) Objects.requireNonNull(getActivity())).userId;

        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Either value may be null if the matching key was never stored.
        String nick = settings.getString(PREF_USERNAME, null);
        String password = settings.getString(PREF_PASSWORD, null);

        /*
        Task String for JSONObject
         */
        String TaskStr = "https://www.meetapp.example/getjson.php?pg=17&id=2"+
                "&nk="+Uri.encode(nick)+"&pd="+Uri.encode(password)+"&idu="+userId;

        // The query carries the nick and password, each passed through Uri.encode so reserved
        // characters survive, plus the numeric userId appended as is.
        try {
            // get() blocks until the task returns its text, so the parsed values are ready before
            // the views below are filled; InterruptedException and ExecutionException come from
            // this wait.
            userData = new Utils.CheckDb().execute(TaskStr).get();
            // JSONObject throws JSONException if the body is not a JSON object, and getString
            // throws when a key is missing, so every key read below must be present even when its
            // value is empty.
            JSONObject jsonObject = new JSONObject(userData);
            mNick=jsonObject.getString("nick");
            mGender=jsonObject.getString("gender");
            mDateOfBirth=jsonObject.getString("birth");
            mLike=jsonObject.getString("like");
            mLookingFor=jsonObject.getString("lookingfor");
            mRegion=jsonObject.getString("region");
            mProvince=jsonObject.getString("province");
            mCity=jsonObject.getString("city");
            mZodiac=jsonObject.getString("zodiac");
            mChildren=jsonObject.getString("soons");
            mHobby=jsonObject.getString("hobby");
            mPet=jsonObject.getString("pet");
            mSmoke=jsonObject.getString("smoke");
            mReligion=jsonObject.getString("religion");
            mTelephone=jsonObject.getString("telephone");
            mLastAccess=jsonObject.getString("lastaccess");
            mSecondLastAccess= jsonObject.getString("secondlastaccess");
            mDescription= jsonObject.getString("description");

        } catch (InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
            // The early return leaves the layout with its default, unfilled views and skips
            // starting the photo tasks further down.
            Toast.makeText(getActivity(), R.string.db_dont_work, Toast.LENGTH_LONG).show();
            return rootView;
        }

        // Nick, gender, birth date and zodiac are filled unconditionally; each row after them is
        // made visible only when its value has content.
        TextView text= rootView.findViewById(R.id.nick);
        text.setText(mNick);

        text= rootView.findViewById(R.id.user_gender);
        text.setText(mGender);

        text= rootView.findViewById(R.id.user_date_of_birth);
        text.setText(mDateOfBirth);

        text= rootView.findViewById(R.id.user_zodiac);
        text.setText(mZodiac);

        // length() counts every character, so a value made only of spaces still shows its row;
        // only the description further down is trimmed before the test.
        if (mLike.length() != 0) {
            LinearLayout ll = rootView.findViewById(R.id.user_like_ll);
            ll.setVisibility(View.VISIBLE);
            text= rootView.findViewById(R.id.user_like);
            text.setText(mLike);
        }

        if (mLookingFor.length() != 0) {
            LinearLayout ll = rootView.findViewById(R.id.user_looking_for_ll);
            ll.setVisibility(View.VISIBLE);
            text= rootView.findViewById(R.id.user_looking_for);
            text.setText(mLookingFor);
        }

        if (mRegion.length() != 0) {
            LinearLayout ll = rootView.findViewById(R.id.user_region_ll);
            ll.setVisibility(View.VISIBLE);
            text= rootView.findViewById(R.id.user_region);
            text.setText(mRegion);
        }

        if (mProvince.length() != 0) {
            LinearLayout ll = rootView.findViewById(R.id.user_province_ll);
            ll.setVisibility(View.VISIBLE);
            text= rootView.findViewById(R.id.user_province);
            text.setText(mProvince);
        }

        if (mCity.length() != 0) {
            LinearLayout ll = rootView.findViewById(R.id.user_city_ll);
            ll.setVisibility(View.VISIBLE);
            text= rootView.findViewById(R.id.user_city);
            text.setText(mCity);
        }

        if (mChildren.length() != 0) {
            LinearLayout ll = rootView.findViewById(R.id.user_children_ll);
            ll.setVisibility(View.VISIBLE);
            text= rootView.findViewById(R.id.user_children);
            text.setText(mChildren);
        }

        if (mHobby.length() != 0) {
            LinearLayout ll = rootView.findViewById(R.id.user_hobby_ll);
            ll.setVisibility(View.VISIBLE);
            text= rootView.findViewById(R.id.user_hobby);
            text.setText(mHobby);
        }

        if (mPet.length() != 0) {
            LinearLayout ll = rootView.findViewById(R.id.user_pet_ll);
            ll.setVisibility(View.VISIBLE);
            text= rootView.findViewById(R.id.user_pet);
            text.setText(mPet);
        }

        if (mSmoke.length() != 0) {
            LinearLayout ll = rootView.findViewById(R.id.user_smoke_ll);
            ll.setVisibility(View.VISIBLE);
            text= rootView.findViewById(R.id.user_smoke);
            text.setText(mSmoke);
        }

        if (mReligion.length() != 0) {
            LinearLayout ll = rootView.findViewById(R.id.user_religion_ll);
            ll.setVisibility(View.VISIBLE);
            text= rootView.findViewById(R.id.user_religion);
            text.setText(mReligion);
        }

        if (mTelephone.length() != 0) {
            LinearLayout ll = rootView.findViewById(R.id.user_telephone_ll);
            ll.setVisibility(View.VISIBLE);
            text= rootView.findViewById(R.id.user_telephone);
            text.setText(mTelephone);
        }

        if (mLastAccess.length() != 0) {
            LinearLayout ll = rootView.findViewById(R.id.user_last_access_ll);
            ll.setVisibility(View.VISIBLE);
            text= rootView.findViewById(R.id.user_last_access);
            text.setText(mLastAccess);
        }

        // The second-to-last access row appears only when it is non-empty and not the exact same
        // string as the last access; for example, two identical timestamp strings show a single
        // row.
        if (mSecondLastAccess.length() != 0 && !mSecondLastAccess.equals(mLastAccess)) {
            LinearLayout ll = rootView.findViewById(R.id.user_second_last_access_ll);
            ll.setVisibility(View.VISIBLE);
            text= rootView.findViewById(R.id.user_second_last_access);
            text.setText(mSecondLastAccess);
        }

        // Trimming first means a description made only of spaces or line breaks keeps its row
        // hidden, while the text shown is the untrimmed value.
        if (mDescription.trim().length() != 0) {
            LinearLayout ll = rootView.findViewById(R.id.user_description_ll);
            ll.setVisibility(View.VISIBLE);
            text= rootView.findViewById(R.id.user_description);
            text.setText(mDescription);
        }

        /*
        Task String for Public Photo
         */
        String TaskPublicPhoto = "https://www.meetapp.example/getjson.php?pg=17&id=1"+
                "&nk="+Uri.encode(nick)+"&pd="+Uri.encode(password)+"&idu="+userId;

        // The result comes back in onPostExecute on the main thread, possibly after the user has
        // left the screen, which is why each handler checks getActivity() first.
        DownloadPhotoPublic downloadPhotoP = new DownloadPhotoPublic();
        downloadPhotoP.execute(TaskPublicPhoto);

        /*
        Task String for Private Photo
         */
        String TaskPrivatePhoto = "https://www.meetapp.example/getjson.php?pg=17&id=3"+
                "&nk="+Uri.encode(nick)+"&pd="+Uri.encode(password)+"&idu="+userId;

        // Built like the public request apart from its id value; the reply is parsed by
        // DownloadPhotoPrivate.
        DownloadPhotoPrivate downloadPhotoPriv = new DownloadPhotoPrivate();
        downloadPhotoPriv.execute(TaskPrivatePhoto);

        return rootView;
    }

    /*
    Zoom Image
    */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void zoomImageFromThumb(final View thumbView, Bitmap image) {

        // Cancelling any running zoom first keeps two animator sets from driving expandedImageView
        // at once; the cancel callback of that set also clears mCurrentAnimatorEffect.
        if (mCurrentAnimatorEffect != null) {
            mCurrentAnimatorEffect.cancel();
        }

        // One expanded ImageView in the activity is reused for every thumbnail, and its bitmap is
        // replaced on each zoom.
        final ImageView expandedImageView = Objects.requireNonNull(getActivity()).findViewById(R.id.expanded_image);
        expandedImageView.setImageBitmap(image);

        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // Both rectangles start in screen coordinates; globalOffset receives the container's
        // top-left corner, and subtracting it gives both rectangles the container's origin.
        thumbView.getGlobalVisibleRect(startBounds);
        getActivity().findViewById(R.id.container)
                .getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        float startScale;
        // Picks the start scale so the scaled-down expanded image covers the thumbnail while
        // keeping the final bounds' aspect ratio. Example: final bounds 1000x2000 (ratio 0.5) and
        // a 100x100 thumbnail (ratio 1); 0.5 is not greater than 1, so the else branch runs.
        // startScale = 100/1000 = 0.1, startHeight = 0.1*2000 = 200, deltaHeight = (200-100)/2 =
        // 50, so the start bounds grow to 100x200, centred on the thumbnail.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            // The final area is relatively wider than the thumbnail, so the heights are matched
            // and the start bounds are widened equally on the left and right.
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            // The final area is relatively taller, so the widths are matched and the start bounds
            // are extended equally above and below.
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // Hiding the thumbnail at once leaves only the expanded copy visible as it moves out of
        // that spot; both zoom-out callbacks restore its alpha.
        thumbView.setAlpha(0f);
        expandedImageView.setVisibility(View.VISIBLE);

        // A top-left pivot makes scaling grow right and down from View.X and View.Y, which matches
        // animating the left and top of the bounds; with a centre pivot the image would be drawn
        // offset from those bounds.
        expandedImageView.setPivotX(0f);
        expandedImageView.setPivotY(0f);

        // X, Y and both scales run together, from the adjusted thumbnail bounds at startScale to
        // the container bounds at scale 1.
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(expandedImageView, View.X,
                startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.Y,
                        startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X,
                        startScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y,
                        startScale, 1f));
        set.setDuration(mShortAnimationDurationEffect);
        set.setInterpolator(new DecelerateInterpolator());
        // Clearing the field on both end and cancel means a later zoom never calls cancel on a set
        // that has already finished.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimatorEffect = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimatorEffect = null;
            }
        });
        set.start();
        mCurrentAnimatorEffect = set;

        // startScale is assigned in two branches, so it is not effectively final; the anonymous
        // listener needs this final copy.
        final float startScaleFinal = startScale;
        // Clicking the expanded image zooms back out to the startBounds and startScaleFinal of
        // this call; each zoom replaces the listener, so it always returns to the thumbnail most
        // recently zoomed.
        expandedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentAnimatorEffect != null) {
                    mCurrentAnimatorEffect.cancel();
                }

                // Only end values are given, so each animator starts from the view's current
                // position and scale; this lets a zoom-out begin smoothly even when the zoom-in
                // was cancelled partway.
                AnimatorSet set = new AnimatorSet();
                set.play(ObjectAnimator
                        .ofFloat(expandedImageView, View.X, startBounds.left))
                        .with(ObjectAnimator
                                .ofFloat(expandedImageView, View.Y, startBounds.top))
                        .with(ObjectAnimator
                                .ofFloat(expandedImageView, View.SCALE_X, startScaleFinal))
                        .with(ObjectAnimator
                                .ofFloat(expandedImageView, View.SCALE_Y, startScaleFinal));
                set.setDuration(mShortAnimationDurationEffect);
                set.setInterpolator(new DecelerateInterpolator());
                // Whether the zoom-out ends or is cancelled, the thumbnail is shown again and the
                // expanded view is set to GONE, so it no longer takes space in the layout.
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        thumbView.setAlpha(1f);
                        expandedImageView.setVisibility(View.GONE);
                        mCurrentAnimatorEffect = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        thumbView.setAlpha(1f);
                        expandedImageView.setVisibility(View.GONE);
                        mCurrentAnimatorEffect = null;
                    }
                });
                set.start();
                mCurrentAnimatorEffect = set;

            }
        });
    }

    /*
    AsyncTask for Private Photo04
    */
    private class GetPrivatePhoto04 extends AsyncTask<String, Void, Bitmap> {
        /**
         * Runs on a background thread and uses only the first URL passed to execute; the bitmap
         * from Utils.DownloadImage is handed to onPostExecute on the main thread.
         */
        @Override
        protected Bitmap doInBackground(String... urlImm) {
            return Utils.DownloadImage(urlImm[0]);
        }

        @Override
        protected void onPostExecute(final Bitmap finalThumbnail) {
            // The fragment may be detached by the time the download finishes; returning here
            // avoids touching views of an activity that is no longer attached.
            if (getActivity() == null) return;
            // The lookup goes through the activity, not the fragment's root view, so it finds the
            // slot while this layout is part of that activity.
            final ImageView img = Objects.requireNonNull(getActivity()).findViewById(R.id.imagePhoto04_private);
            img.setVisibility(View.VISIBLE);

            if (img != null) {
                img.setImageBitmap(finalThumbnail);

                // The click listener captures this ImageView and this bitmap, so the zoom starts
                // from this slot's position and shows the image it downloaded.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zoomImageFromThumb(img, finalThumbnail);
                    }
                });
            }
        }
    }

    /*
    AsyncTask for Private Photo03
    */
    private class GetPrivatePhoto03 extends AsyncTask<String, Void, Bitmap> {
        /**
         * Follows the same flow as the fourth private slot but targets imagePhoto03_private; an
         * AsyncTask instance runs only once, so DownloadPhotoPrivate creates a new task for every
         * slot.
         */
        @Override
        protected Bitmap doInBackground(String... urlImm) {
            return Utils.DownloadImage(urlImm[0]);
        }

        @Override
        protected void onPostExecute(final Bitmap finalThumbnail) {
            // Same detachment check as the other image tasks, made before any view lookup.
            if (getActivity() == null) return;
            final ImageView img = Objects.requireNonNull(getActivity()).findViewById(R.id.imagePhoto03_private);
            img.setVisibility(View.VISIBLE);

            if (img != null) {
                img.setImageBitmap(finalThumbnail);

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zoomImageFromThumb(img, finalThumbnail);
                    }
                });
            }
        }
    }

    /*
    AsyncTask for Private Photo02
    */
    private class GetPrivatePhoto02 extends AsyncTask<String, Void, Bitmap> {
        /**
         * Started by DownloadPhotoPrivate for element 1 of the private array.
         */
        @Override
        protected Bitmap doInBackground(String... urlImm) {
            return Utils.DownloadImage(urlImm[0]);
        }

        @Override
        protected void onPostExecute(final Bitmap finalThumbnail) {
            // Without an activity there is no view to fill, so the downloaded bitmap is dropped.
            if (getActivity() == null) return;
            final ImageView img = Objects.requireNonNull(getActivity()).findViewById(R.id.imagePhoto02_private);
            img.setVisibility(View.VISIBLE);

            if (img != null) {
                img.setImageBitmap(finalThumbnail);

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zoomImageFromThumb(img, finalThumbnail);
                    }
                });
            }
        }
    }

    /*
    AsyncTask for Private Photo01
    */
    private class GetPrivatePhoto01 extends AsyncTask<String, Void, Bitmap> {
        /**
         * Started for element 0 of the private array; DownloadPhotoPrivate also reveals the
         * private_photo_text container when it starts this task.
         */
        @Override
        protected Bitmap doInBackground(String... urlImm) {
            return Utils.DownloadImage(urlImm[0]);
        }

        @Override
        protected void onPostExecute(final Bitmap finalThumbnail) {
            if (getActivity() == null) return;
            final ImageView img = Objects.requireNonNull(getActivity()).findViewById(R.id.imagePhoto01_private);
            img.setVisibility(View.VISIBLE);

            if (img != null) {
                img.setImageBitmap(finalThumbnail);

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zoomImageFromThumb(img, finalThumbnail);
                    }
                });
            }
        }
    }

    /*
    AsyncTask for Download Photo Private
    */
    private class DownloadPhotoPrivate extends AsyncTask<String, Void, String> {
        /**
         * Fetches the private photo list as text in the background; parsing happens afterwards on
         * the main thread.
         */
        @Override
        protected String doInBackground(String... url) {
            return Utils.DownloadText(url[0]);
        }

        @Override
        protected void onPostExecute(final String res) {
            // Returning before parsing means no private image task starts for a detached fragment.
            if (getActivity() == null) return;

            try {
                JSONObject jsonObject = new JSONObject(res);
                // getJSONArray throws JSONException when the key is missing; the catch below then
                // logs it, and every private slot stays as the layout left it.
                JSONArray jsonArray = jsonObject.getJSONArray("private_photo");

                // Elements 0 to 3 map in order to private slots 01 to 04, and each element must
                // have both a name and a comment key. getJSONObject throws on an index past the
                // end: with a two-element array, slots 01 and 02 are started and the exception at
                // index 2 stops the rest.
                JSONObject json = jsonArray.getJSONObject(0);
                String name = json.getString("name");
                String comment = json.getString("comment");
                if (name != null) {
                    // Only the branch for the first element reveals the private photos container.
                    LinearLayout lin = Objects.requireNonNull(getActivity()).findViewById(R.id.private_photo_text);
                    lin.setVisibility(View.VISIBLE);
                    // The image path is the private image base path with name appended exactly as
                    // received.
                    new GetPrivatePhoto01().execute("https://www.meetapp.example/Imm_priv/"+name);
                    if (comment != null) {
                        TextView text = getActivity().findViewById(R.id.comment_private_01);
                        text.setText(comment);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                // json, name and comment are reused for each following element, so each block
                // reads only its own element.
                json = jsonArray.getJSONObject(1);
                name = json.getString("name");
                comment = json.getString("comment");
                if (name != null) {
                    new GetPrivatePhoto02().execute("https://www.meetapp.example/Imm_priv/"+name);
                    if (comment != null) {
                        TextView text = getActivity().findViewById(R.id.comment_private_02);
                        text.setText(comment);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                json = jsonArray.getJSONObject(2);
                name = json.getString("name");
                comment = json.getString("comment");
                if (name != null) {
                    new GetPrivatePhoto03().execute("https://www.meetapp.example/Imm_priv/"+name);
                    if (comment != null) {
                        TextView text = getActivity().findViewById(R.id.comment_private_03);
                        text.setText(comment);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                json = jsonArray.getJSONObject(3);
                name = json.getString("name");
                comment = json.getString("comment");
                if (name != null) {
                    new GetPrivatePhoto04().execute("https://www.meetapp.example/Imm_priv/"+name);
                    if (comment != null) {
                        TextView text = getActivity().findViewById(R.id.comment_private_04);
                        text.setText(comment);
                        text.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*
    AsyncTask for Public Photo06
    */
    private class GetPublicPhoto06 extends AsyncTask<String, Void, Bitmap> {
        /**
         * Sixth public slot, started for element 5 of the public array when its chk is 1.
         */
        @Override
        protected Bitmap doInBackground(String... urlImm) {
            return Utils.DownloadImage(urlImm[0]);
        }

        @Override
        protected void onPostExecute(final Bitmap finalThumbnail) {
            // Like every image task, it does nothing when the fragment has lost its activity.
            if (getActivity() == null) return;
            final ImageView img = Objects.requireNonNull(getActivity()).findViewById(R.id.imagePhoto06);
            img.setVisibility(View.VISIBLE);

            if (img != null) {
                img.setImageBitmap(finalThumbnail);

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zoomImageFromThumb(img, finalThumbnail);
                    }
                });
            }
        }
    }
    
    /*
    AsyncTask for Public Photo05
    */
    private class GetPublicPhoto05 extends AsyncTask<String, Void, Bitmap> {
        /**
         * Fifth public slot, fed by element 4 of the public array.
         */
        @Override
        protected Bitmap doInBackground(String... urlImm) {
            return Utils.DownloadImage(urlImm[0]);
        }

        @Override
        protected void onPostExecute(final Bitmap finalThumbnail) {
            if (getActivity() == null) return;
            final ImageView img = Objects.requireNonNull(getActivity()).findViewById(R.id.imagePhoto05);
            img.setVisibility(View.VISIBLE);

            if (img != null) {
                img.setImageBitmap(finalThumbnail);

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zoomImageFromThumb(img, finalThumbnail);
                    }
                });
            }
        }
    }

    /*
    AsyncTask for Public Photo04
    */
    private class GetPublicPhoto04 extends AsyncTask<String, Void, Bitmap> {
        /**
         * Fourth public slot, fed by element 3.
         */
        @Override
        protected Bitmap doInBackground(String... urlImm) {
            return Utils.DownloadImage(urlImm[0]);
        }

        @Override
        protected void onPostExecute(final Bitmap finalThumbnail) {
            if (getActivity() == null) return;
            final ImageView img = Objects.requireNonNull(getActivity()).findViewById(R.id.imagePhoto04);
            img.setVisibility(View.VISIBLE);

            if (img != null) {
                img.setImageBitmap(finalThumbnail);

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zoomImageFromThumb(img, finalThumbnail);
                    }
                });
            }
        }
    }

    /*
    AsyncTask for Public Photo03
    */
    private class GetPublicPhoto03 extends AsyncTask<String, Void, Bitmap> {
        /**
         * Third public slot, fed by element 2.
         */
        @Override
        protected Bitmap doInBackground(String... urlImm) {
            return Utils.DownloadImage(urlImm[0]);
        }

        @Override
        protected void onPostExecute(final Bitmap finalThumbnail) {
            if (getActivity() == null) return;
            final ImageView img = Objects.requireNonNull(getActivity()).findViewById(R.id.imagePhoto03);
            img.setVisibility(View.VISIBLE);

            if (img != null) {
                img.setImageBitmap(finalThumbnail);

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zoomImageFromThumb(img, finalThumbnail);
                    }
                });
            }
        }
    }

    /*
    AsyncTask for Public Photo02
    */
    private class GetPublicPhoto02 extends AsyncTask<String, Void, Bitmap> {
        /**
         * Second public slot, fed by element 1.
         */
        @Override
        protected Bitmap doInBackground(String... urlImm) {
            return Utils.DownloadImage(urlImm[0]);
        }

        @Override
        protected void onPostExecute(final Bitmap finalThumbnail) {
            if (getActivity() == null) return;
            final ImageView img = Objects.requireNonNull(getActivity()).findViewById(R.id.imagePhoto02);
            img.setVisibility(View.VISIBLE);

            if (img != null) {
                img.setImageBitmap(finalThumbnail);

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zoomImageFromThumb(img, finalThumbnail);
                    }
                });
            }
        }
    }

    /*
    AsyncTask for Public Photo01
    */
    private class GetPublicPhoto01 extends AsyncTask<String, Void, Bitmap> {
        /**
         * First public slot, fed by element 0; only this slot's start also shows the
         * click-to-enlarge hint.
         */
        @Override
        protected Bitmap doInBackground(String... urlImm) {
            return Utils.DownloadImage(urlImm[0]);
        }

        @Override
        protected void onPostExecute(final Bitmap finalThumbnail) {
            if (getActivity() == null) return;
            final ImageView img = Objects.requireNonNull(getActivity()).findViewById(R.id.imagePhoto01);
            img.setVisibility(View.VISIBLE);

            if (img != null) {
                img.setImageBitmap(finalThumbnail);

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zoomImageFromThumb(img, finalThumbnail);
                    }
                });
            }
        }
    }

    /*
    AsyncTask for Download Photo Public
    */
    private class DownloadPhotoPublic extends AsyncTask<String, Void, String> {
        /**
         * Fetches the public photo list as text off the main thread, for onPostExecute to parse.
         */
        @Override
        protected String doInBackground(String... url) {
            return Utils.DownloadText(url[0]);
        }

        @Override
        protected void onPostExecute(final String res) {
            // A detached fragment gets no parsing and no image tasks.
            if (getActivity() == null) return;

            try {
                JSONObject jsonObject = new JSONObject(res);
                // A missing public_photo key throws JSONException here, and the catch only logs
                // it.
                JSONArray jsonArray = jsonObject.getJSONArray("public_photo");

                // Each public element has an integer chk besides name and comment, and a slot is
                // started only when chk equals 1. For example, chk 0 on element 0 skips the first
                // image, its comment and the hint, while later elements are still processed.
                JSONObject json = jsonArray.getJSONObject(0);
                String name = json.getString("name");
                String comment = json.getString("comment");
                // getInt throws if chk is missing or cannot be read as a number, which ends
                // processing at this element.
                int chk = json.getInt("chk");
                if (chk == 1) {
                    // The click-to-enlarge hint appears only when the first public photo is
                    // started.
                    TextView txt = Objects.requireNonNull(getActivity()).findViewById(R.id.text_click_to_large);
                    txt.setVisibility(View.VISIBLE);
                    // The image path is the public profile image base path with name appended as
                    // received.
                    new GetPublicPhoto01().execute("https://www.meetapp.example/Imm_profili/"+name);
                    if (comment != null) {
                        TextView text = getActivity().findViewById(R.id.comment_public_01);
                        text.setText(comment);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                json = jsonArray.getJSONObject(1);
                name = json.getString("name");
                comment = json.getString("comment");
                chk = json.getInt("chk");
                if (chk == 1) {
                    new GetPublicPhoto02().execute("https://www.meetapp.example/Imm_profili/"+name);
                    if (comment != null) {
                        TextView text = getActivity().findViewById(R.id.comment_public_02);
                        text.setText(comment);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                json = jsonArray.getJSONObject(2);
                name = json.getString("name");
                comment = json.getString("comment");
                chk = json.getInt("chk");
                if (chk == 1) {
                    new GetPublicPhoto03().execute("https://www.meetapp.example/Imm_profili/"+name);
                    if (comment != null) {
                        TextView text = getActivity().findViewById(R.id.comment_public_03);
                        text.setText(comment);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                json = jsonArray.getJSONObject(3);
                name = json.getString("name");
                comment = json.getString("comment");
                chk = json.getInt("chk");
                if (chk == 1) {
                    new GetPublicPhoto04().execute("https://www.meetapp.example/Imm_profili/"+name);
                    if (comment != null) {
                        TextView text = getActivity().findViewById(R.id.comment_public_04);
                        text.setText(comment);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                // Elements 4 and 5 fill slots 05 and 06; with only four entries, getJSONObject(4)
                // throws after slots 01 to 04 were already started, and the catch logs it.
                json = jsonArray.getJSONObject(4);
                name = json.getString("name");
                comment = json.getString("comment");
                chk = json.getInt("chk");
                if (chk == 1) {
                    new GetPublicPhoto05().execute("https://www.meetapp.example/Imm_profili/"+name);
                    if (comment != null) {
                        TextView text = getActivity().findViewById(R.id.comment_public_05);
                        text.setText(comment);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                json = jsonArray.getJSONObject(5);
                name = json.getString("name");
                comment = json.getString("comment");
                chk = json.getInt("chk");
                if (chk == 1) {
                    new GetPublicPhoto06().execute("https://www.meetapp.example/Imm_profili/"+name);
                    if (comment != null) {
                        TextView text = getActivity().findViewById(R.id.comment_public_06);
                        text.setText(comment);
                        text.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only logged; slots started before the failure keep loading.
                e.printStackTrace();
            }
        }
    }
}
