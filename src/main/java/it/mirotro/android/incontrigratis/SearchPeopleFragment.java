/*
 * Builds a member search from a form of spinners, two checkboxes and free-text nick and city
 * fields, and runs it when the Search button is tapped. Each non-default choice becomes a query
 * parameter on a getjson.php URL that also carries the stored credentials. The click handler and
 * makeURL share the URL being built and the send and errSend flags. Any chosen filter sets send,
 * an invalid nick sets errSend, and a request goes out only when send is set and errSend is not.
 * An error reply is shown inline; otherwise the form is hidden and the raw JSON is handed to a
 * ListPeopleFragment added on top.
 */
package it.mirotro.android.incontrigratis;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Search page.
public class SearchPeopleFragment extends Fragment {

    /**
     * Name of the shared preferences file that holds the stored login read on each search.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";
    /**
     * Set when at least one filter differs from its default; cleared only after a request has been
     * attempted.
     */
    boolean send = false;
    /**
     * Set when the nick filter fails validation; reset at the end of every click.
     */
    boolean errSend = false;
    /**
     * Rebuilt on each click, then extended in form order by the checkbox, text-field and makeURL
     * steps.
     */
    String mUrl = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_search_people, container, false);
        
        // Each spinner is filled from a string array whose first entry is the value makeURL treats
        // as applying no filter.
        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_gender);
        ArrayAdapter<String> genderAdapter =  new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.gender_item));
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(genderAdapter);
        
        Spinner spinnerAge = (Spinner) rootView.findViewById(R.id.spinner_age);
        ArrayAdapter<String> ageAdapter =  new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.age_item));
        ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAge.setAdapter(ageAdapter);
        
        Spinner spinnerLookingfor = (Spinner) rootView.findViewById(R.id.spinner_lookingfor);
        ArrayAdapter<String> lookingforAdapter =  new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.lookingfor_item));
        lookingforAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLookingfor.setAdapter(lookingforAdapter);
        
        Spinner spinnerRegion = (Spinner) rootView.findViewById(R.id.spinner_region);
        ArrayAdapter<String> regionAdapter =  new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.region_item));
        regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRegion.setAdapter(regionAdapter);
        
        Spinner spinnerProvince = (Spinner) rootView.findViewById(R.id.spinner_province);
        ArrayAdapter<String> provinceAdapter =  new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.province_item));
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerProvince.setAdapter(provinceAdapter);

        Spinner spinnerSons = (Spinner) rootView.findViewById(R.id.spinner_sons);
        ArrayAdapter<String> sonsAdapter =  new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.sons_item));
        sonsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSons.setAdapter(sonsAdapter);

        Spinner spinnerZodiac = (Spinner) rootView.findViewById(R.id.spinner_zodiac);
        ArrayAdapter<String> zodiacAdapter =  new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.zodiac_item));
        zodiacAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerZodiac.setAdapter(zodiacAdapter);

        Spinner spinnerHobby = (Spinner) rootView.findViewById(R.id.spinner_hobby);
        ArrayAdapter<String> hobbyAdapter =  new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.hobby_item));
        hobbyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerHobby.setAdapter(hobbyAdapter);

        Spinner spinnerPet = (Spinner) rootView.findViewById(R.id.spinner_pet);
        ArrayAdapter<String> petAdapter =  new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.pet_item));
        petAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPet.setAdapter(petAdapter);

        Spinner spinnerSmoking = (Spinner) rootView.findViewById(R.id.spinner_smoking);
        ArrayAdapter<String> smokingAdapter =  new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.smoking_item));
        smokingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSmoking.setAdapter(smokingAdapter);

        Spinner spinnerReligion = (Spinner) rootView.findViewById(R.id.spinner_religion);
        ArrayAdapter<String> religionAdapter =  new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.religion_item));
        religionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReligion.setAdapter(religionAdapter);

        // Search button
        final Button button = (Button) rootView.findViewById(R.id.search_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Perform action on click
                // Get login data
                SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                // Both default to null when no login has been saved.
                String nick = settings.getString(PREF_USERNAME, null);
                String pwd  = settings.getString(PREF_PASSWORD, null);

                Utils.UpdateLT(nick,pwd);

                // Starting the URL anew keeps parameters from an earlier click from carrying over;
                // the credentials are percent-encoded.
                mUrl = "https://www.dating-service.example/getjson.php?pg=14&id=1&nk=" + Uri.encode(nick) + "&pd=" + Uri.encode(pwd);

                // Display only members with photo
                CheckBox chk = (CheckBox) rootView.findViewById(R.id.with_photo);
                // A checkbox adds a parameter only when ticked, and ticking either one on its own
                // is enough to allow a search.
                if (chk.isChecked()) {
                    mUrl = mUrl + "&wpo=1";
                    send = true;
                }

                //Display only members online
                CheckBox chkU = (CheckBox) rootView.findViewById(R.id.online_now);
                if (chkU.isChecked()) {
                    mUrl = mUrl + "&oln=1";
                    send = true;
                }

                // Gender selection spinner
                String[] genderStringArray = getResources().getStringArray(R.array.gender_item);
                Spinner spinnerGender = (Spinner) rootView.findViewById(R.id.spinner_gender);
                String gender = spinnerGender.getSelectedItem().toString();
                // Passing the array's first item lets makeURL skip the parameter when the user
                // left the default selection.
                makeURL(genderStringArray[0], gender, "gend");

                // Age selection spinner
                String[] ageStringArray = getResources().getStringArray(R.array.age_item);
                Spinner spinnerAge = (Spinner) rootView.findViewById(R.id.spinner_age);
                String age = spinnerAge.getSelectedItem().toString();
                makeURL(ageStringArray[0], age, "age");

                // Looking for selection spinner
                String[] spinnerLookingStringArray = getResources().getStringArray(R.array.lookingfor_item);
                Spinner spinnerLooking = (Spinner) rootView.findViewById(R.id.spinner_lookingfor);
                String looking = spinnerLooking.getSelectedItem().toString();
                makeURL(spinnerLookingStringArray[0], looking, "look");

                // Nickname
                EditText editNick = (EditText) getActivity().findViewById(R.id.edit_nick);
                String partNick = editNick.getText().toString();
                partNick = partNick.trim();
                // An empty nick applies no filter. A non-empty one is either rejected with a
                // snackbar and errSend, or it is encoded, appended, and enables the search.
                if (partNick.length() > 0) {
                    boolean isOk = Utils.characters(partNick);

                    if (!isOk) {
                        Snackbar.make(rootView, R.string.checkNickCharacter, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        errSend = true;
                    } else {
                        // Checked after trimming, so only inner spaces are refused, such as "ab
                        // cd".
                        if (partNick.contains(" ")) {
                            Snackbar.make(rootView, R.string.checkNickSpace, Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            errSend = true;
                        } else {
                            send = true;
                            partNick = partNick.replace(' ', '_');
                            mUrl = mUrl + "&nick=" + Uri.encode(partNick);
                        }
                    }
                }

                // Region selected spinner
                String[] spinnerRegionStringArray = getResources().getStringArray(R.array.region_item);
                Spinner spinnerRegion = (Spinner) rootView.findViewById(R.id.spinner_region);
                String region = spinnerRegion.getSelectedItem().toString();
                makeURL(spinnerRegionStringArray[0], region, "reg");

                // Province selected spinner
                String[] spinnerProvinceStringArray = getResources().getStringArray(R.array.province_item);
                Spinner spinnerProvince = (Spinner) rootView.findViewById(R.id.spinner_province);
                String province = spinnerProvince.getSelectedItem().toString();
                makeURL(spinnerProvinceStringArray[0], province, "prov");

                EditText city = (EditText) getActivity().findViewById(R.id.edit_city);
                String partCity = city.getText().toString();
                partCity = partCity.trim();
                if (partCity.length() > 0) {
                    send = true;
                    // Spaces become underscores and apostrophes become '@' before encoding, e.g.
                    // "San Vito" becomes San_Vito and "d'Arc" becomes d@Arc, which Uri.encode then
                    // escapes to d%40Arc.
                    partCity = partCity.replace(' ', '_').replace('\'', '@');
                    mUrl = mUrl + "&city=" + Uri.encode(partCity);
                }

                // Sons selection spinner
                String[] sonsStringArray = getResources().getStringArray(R.array.sons_item);
                Spinner spinnerSons = (Spinner) rootView.findViewById(R.id.spinner_sons);
                String sons = spinnerSons.getSelectedItem().toString();
                makeURL(sonsStringArray[0], sons, "sons");

                // Zodiac sign selection spinner
                String[] zodiacStringArray = getResources().getStringArray(R.array.zodiac_item);
                Spinner spinnerZodiac = (Spinner) rootView.findViewById(R.id.spinner_zodiac);
                String zodiacSign = spinnerZodiac.getSelectedItem().toString();
                makeURL(zodiacStringArray[0], zodiacSign, "zodi");

                // Hobby selection spinner
                String[] hobbyStringArray = getResources().getStringArray(R.array.hobby_item);
                Spinner spinnerHobby = (Spinner) rootView.findViewById(R.id.spinner_hobby);
                String hobby = spinnerHobby.getSelectedItem().toString();
                makeURL(hobbyStringArray[0], hobby, "hobby");

                // Pet selection spinner
                String[] petStringArray = getResources().getStringArray(R.array.pet_item);
                Spinner spinnerPet = (Spinner) rootView.findViewById(R.id.spinner_pet);
                String pet = spinnerPet.getSelectedItem().toString();
                makeURL(petStringArray[0], pet, "pet");

                // Smoking selection spinner
                String[] smokingStringArray = getResources().getStringArray(R.array.smoking_item);
                Spinner spinnerSmoking = (Spinner) rootView.findViewById(R.id.spinner_smoking);
                String smoking = spinnerSmoking.getSelectedItem().toString();
                makeURL(smokingStringArray[0], smoking, "smok");

                // Religion selection spinner
                String[] religionStringArray = getResources().getStringArray(R.array.religion_item);
                Spinner spinnerReligion = (Spinner) rootView.findViewById(R.id.spinner_religion);
                String religion = spinnerReligion.getSelectedItem().toString();
                makeURL(religionStringArray[0], religion, "relig");

                // When no filter was chosen or the nick was rejected, no request is made and the
                // click ends with at most the snackbar already shown.
                if (send && !errSend) {
                    try {
                        // get() makes the calling UI thread wait until the background task returns
                        // its text; an interruption, a task failure or a malformed reply all go to
                        // the catch below.
                        String resultQuery = new Utils.CheckDb().execute(mUrl).get();
                        JSONObject jObject  = new JSONObject(resultQuery);

                        JSONArray features = jObject.getJSONArray("features");
                        // Only the first element of features decides between an error message and
                        // a result list; an empty array makes getJSONObject throw JSONException.
                        JSONObject feature = features.getJSONObject(0);
                        final String type  = feature.getString("type");

                        if (type.equals("error")) {
                            final String Msg = feature.getString("Message");

                            // Errors Or Nobody
                            TextView searchResult_01 = (TextView) rootView.findViewById(R.id.search_result_01);
                            // Nothing on this page hides this view again, so it stays visible on
                            // later searches.
                            searchResult_01.setText(Msg);
                            searchResult_01.setVisibility(View.VISIBLE);
                        } else {
                            // People list in second fragment
                            LinearLayout profileHide = (LinearLayout) rootView
                                    .findViewById(R.id.linear_layout_search_people);
                            // Hides the search form so that the list fragment added to
                            // content_profile is what the user sees.
                            profileHide.setVisibility(View.GONE);

                            Fragment peopleListFragment = new ListPeopleFragment();
                            Bundle args = new Bundle();
                            // The list fragment receives the whole reply text, not the parsed
                            // object.
                            args.putString("searchResult", resultQuery);
                            peopleListFragment.setArguments(args);

                            FragmentManager manager = getFragmentManager();
                            // Uses add rather than replace and adds no back-stack entry, so the
                            // hidden form stays in place beneath the list.
                            manager.beginTransaction()
                                    .add(R.id.content_profile, peopleListFragment)
                                   .commit();
                        }
                    } catch (InterruptedException | ExecutionException | JSONException e) {
                        e.printStackTrace();
                        Snackbar.make(rootView, R.string.db_dont_work, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                    // Cleared so the next click needs a fresh filter choice before another request
                    // goes out.
                    send = false;
                }
                // Reset on every click so that one rejected nick does not block later searches.
                errSend = false;
            }
        });
        return rootView;
    }
    
    /**
     * Appends queryKey=value only when the selection differs from the spinner's first entry, and
     * then marks the search as ready to send. Spaces and apostrophes become underscores and the
     * value is not percent-encoded, so a selection "a b'c" with key hobby adds &hobby=a_b_c.
     */
    private void makeURL(String defaultItem, String selectedItem, String queryKey) {
        if (!selectedItem.equals(defaultItem)) {
            send = true;
            selectedItem = selectedItem.replace(' ', '_').replace('\'', '_');
            mUrl = mUrl + "&" + queryKey + "=" + selectedItem;
        }
    }
}
