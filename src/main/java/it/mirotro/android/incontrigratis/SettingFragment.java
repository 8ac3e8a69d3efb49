/*
 * Loads the logged-in member's profile from the backend, using the nick and password kept in the
 * app's shared preferences, and shows it in nine spinners and three text fields. When Save is
 * pressed, it sends every value back in one request. The three static arrays are parallel: index i
 * ties a spinner view, its string-array resource and the JSON key it is filled from. spinnerValue
 * reads the spinners built in onCreateView by the same index, so it works only after onCreateView
 * has run. Both requests wait on Utils.CheckDb with get(), and the Delete button hands off to
 * DeleteYouSelfActivity.
 */
package it.mirotro.android.incontrigratis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

// The user's own profile data.
public class SettingFragment extends Fragment {

    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";

    /**
     * These three arrays must keep the same length and order. onCreateView walks them with one
     * index, and the save handler reads spinners by the fixed positions 0 to 8 in this order.
     */
    private static final int[] SPINNER_IDS = {R.id.setting_like, R.id.setting_lookingfor, R.id.setting_region,
            R.id.setting_province, R.id.setting_sons, R.id.setting_hobby, R.id.setting_pet, R.id.setting_smoking,
            R.id.setting_religion};
    private static final int[] ITEMS = {R.array.gender_item, R.array.lookingfor_item, R.array.region_item,
            R.array.province_item, R.array.sons_item, R.array.hobby_item, R.array.pet_item, R.array.smoking_item,
            R.array.religion_item};
    /**
     * These keys only name fields in the load response. The save request uses its own parameter
     * names (look, reg, prov, smok, relig), so changing a key here does not change what is sent.
     */
    private static final String[] KEYS = {"like", "lookingfor", "region", "province", "soons", "hobby", "pet",
            "smoke", "religion"};

    /**
     * Holds nulls until onCreateView fills it, and spinnerValue indexes it directly.
     */
    Spinner[] spinners = new Spinner[SPINNER_IDS.length];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String nick = settings.getString(PREF_USERNAME, null);
        final String pwd = settings.getString(PREF_PASSWORD, null);

        // Starts as an empty object so that, if the request or the parse fails, every optString
        // below returns "" and each field falls back to its first item or empty text.
        JSONObject data = new JSONObject();
        try {
            // get() waits for the background task's reply text before the view is built. Any
            // failure is only printed, and the empty object above is kept.
            data = new JSONObject(new Utils.CheckDb().execute("https://www.dating-app.example/getjson.php?pg=15&id=1&nk=" + Uri.encode(nick) + "&pd=" + Uri.encode(pwd)).get());
        } catch (InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < SPINNER_IDS.length; i++) {
            String[] items = getResources().getStringArray(ITEMS[i]);
            spinners[i] = (Spinner) rootView.findViewById(SPINNER_IDS[i]);
            spinners[i].setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, items));
            // indexOf gives -1 when the stored value is missing or not among the items, and
            // Math.max turns that into 0, the not-set entry. For example, if the items are [-, A,
            // B] and the stored value is B, the selection is 2; a stored C selects 0.
            spinners[i].setSelection(Math.max(0, Arrays.asList(items).indexOf(data.optString(KEYS[i]))));
        }

        final EditText city = (EditText) rootView.findViewById(R.id.setting_city);
        city.setText(data.optString("city"));
        final EditText telephone = (EditText) rootView.findViewById(R.id.setting_telephone);
        telephone.setText(data.optString("telephone"));
        final EditText description = (EditText) rootView.findViewById(R.id.setting_description);
        description.setText(data.optString("description"));

        Button saveButton = (Button) rootView.findViewById(R.id.setting_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String cityText = city.getText().toString().trim();
                String telText = telephone.getText().toString().trim();
                String descText = description.getText().toString().trim();
                // If any of the three trimmed texts fails Utils.characterEssential, a toast is
                // shown and no request is made.
                if (!Utils.characterEssential(cityText) || !Utils.characterEssential(telText) || !Utils.characterEssential(descText)) {
                    Toast.makeText(getActivity(), R.string.setting_no_character, Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // URLEncoder turns '&' into %26 and '+' into %2B, so a password or description
                    // holding them arrives whole. Spinner values come already encoded from
                    // spinnerValue.
                    String url = "https://www.dating-app.example/getjson.php?pg=15&id=2&nk=" + URLEncoder.encode(nick, "UTF-8") + "&pd=" + URLEncoder.encode(pwd, "UTF-8")
                            + "&like=" + spinnerValue(0) + "&look=" + spinnerValue(1) + "&reg=" + spinnerValue(2)
                            + "&prov=" + spinnerValue(3) + "&city=" + URLEncoder.encode(cityText, "UTF-8")
                            + "&sons=" + spinnerValue(4) + "&hobby=" + spinnerValue(5) + "&pet=" + spinnerValue(6)
                            + "&smok=" + spinnerValue(7) + "&relig=" + spinnerValue(8)
                            + "&tel=" + URLEncoder.encode(telText, "UTF-8") + "&desc=" + URLEncoder.encode(descText, "UTF-8");
                    // A Result of 0 shows the saved message, and any other number shows the
                    // not-saved one. A reply without Result throws JSONException, which is only
                    // printed, so no snackbar appears.
                    int result = new JSONObject(new Utils.CheckDb().execute(url).get()).getInt("Result");
                    Snackbar.make(rootView, result == 0 ? R.string.setting_saved : R.string.setting_not_saved, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } catch (InterruptedException | ExecutionException | JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        Button deleteButton = (Button) rootView.findViewById(R.id.setting_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DeleteYouSelfActivity.class));
            }
        });
        return rootView;
    }

    // Item 0 of a spinner means not set.
    private String spinnerValue(int i) throws UnsupportedEncodingException {
        // Position 0 sends an empty parameter. Any other position sends the selected item's text,
        // URL-encoded as UTF-8.
        return spinners[i].getSelectedItemPosition() == 0 ? "" : URLEncoder.encode(spinners[i].getSelectedItem().toString(), "UTF-8");
    }
}
