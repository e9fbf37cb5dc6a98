/*
 * Collects the work part of sign-up: a profession picked from a list loaded from the server and an
 * about-you text, combined with account details passed in as Intent extras. onCreate wires the
 * views, reads the extras and starts the professions download, whose result fills professionsList
 * and the spinner. The save button runs validate and then saveProfile, which posts the fields
 * built by getProfileParams as a multipart request. A returned profile with a positive id is
 * stored, a login request is sent with the same email and password, and the user lands on
 * HomeActivity with the back stack cleared.
 */
package com.zenneno.app.signupOrLogin;

import com.zenneno.app.BuildConfig;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenneno.app.HomeActivity;
import com.zenneno.app.R;
import com.zenneno.app.common.ui.CommonUiUtil;
import com.zenneno.app.profiledata.CrafterSharedPreference;
import com.zenneno.app.profiledata.ProfileDetails;
import com.zenneno.app.volley.VolleyMultipartRequest;
import com.zenneno.app.volley.VolleySingleton;
import com.zenneno.app.volley.VolleyUtility;
import com.digits.sdk.android.Digits;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CreateProfileWorkActivity extends AppCompatActivity {
    MaterialSpinner spinner1;
    MaterialSpinner professionsSpinner;
    Button saveButton;
    private Toolbar toolbar;
    private Typeface robotoBold;
    private static String[] ITEMS;
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> professionsAdapter;
    private EditText aboutYouEditText;
    private TextView backIcon;
    private TextInputLayout aboutYouLayout;
    private TextInputLayout professionLayout;
    String[] professions = new String[]{"Singer", "Lyricist", "Musician", "Editor", "Actor / Actress", "Model", "Movie Writers", "Costume Designers", "Audiographer", "Outdoor Lightmen", "Singer", "Lyricist"};
    private static final String ERROR_MSG = "Very very very long error message to get scrolling or multiline animation when the error button is clicked";

    /**
     * Filled from the Intent extras in initiatedUiObjects; they stay empty strings when there are
     * no extras, and a missing key leaves the field null.
     */
    String email = "";
    String location = "";
    String gender = "";
    String dob = "";
    String isArtist = "";
    String password = "";
    private boolean shown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile_work);
        initiatedUiObjects();
    }

    /**
     * Returns null unless a Digits session is active, since the phone number comes from that
     * session; any exception also yields null, and the request then carries no form fields.
     */
    private Map<String, String> getProfileParams() {
        try {
            Map<String, String> profileCreationRequestParameters = new HashMap<>();

            if (Digits.getInstance() != null && Digits.getSessionManager() != null && Digits.getSessionManager().getActiveSession() != null) {

                profileCreationRequestParameters.put("phone", Digits.getSessionManager().getActiveSession().getPhoneNumber());
                profileCreationRequestParameters.put("email", email);
                profileCreationRequestParameters.put("password", password);
                profileCreationRequestParameters.put("location", location);
                // A null gender, as when the "gender" extra was absent, is sent as "Male".
                profileCreationRequestParameters.put("gender", gender == null ? "Male" : gender);
                profileCreationRequestParameters.put("birthday", dob);
                profileCreationRequestParameters.put("about", aboutYouEditText.getText().toString());
                profileCreationRequestParameters.put("professions", "1");

                Log.i("TAG", profileCreationRequestParameters.keySet().toString());

                return profileCreationRequestParameters;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void saveProfile() {

        Response.Listener<NetworkResponse> listener = new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {

                    String json = new String(response.data);


                    // A body that is not a JSON object makes the parse or the cast throw, and the
                    // catch then sends the user to HomeActivity.
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(json);
                    ProfileDetails profileDetails = new Gson().fromJson(jsonObject, ProfileDetails.class);
                    // Only a profile with a positive id counts as created; otherwise nothing
                    // happens and the screen stays open.
                    if (profileDetails != null && profileDetails.id > 0) {
                        CrafterSharedPreference.setProfileDetails(json);
                        // The login request reuses the email and password from the extras, so the
                        // new account is signed in right after creation.
                        VolleyUtility.sendLoginRequest(CreateProfileWorkActivity.this, email, password);
                        finish();
                        // These flags clear the existing task, so back cannot return to the
                        // sign-up screens.
                        startActivity(new Intent(CreateProfileWorkActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                } catch (Throwable e) {
                    Toast.makeText(CreateProfileWorkActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                    finish();
                    startActivity(new Intent(CreateProfileWorkActivity.this, HomeActivity.class));
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors only show a Toast, leaving the user on this screen to
                // try again.
                Toast.makeText(CreateProfileWorkActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        };
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, BuildConfig.SERVER_URL + "api/profile/", listener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return getProfileParams();
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                return null;
            }
        };

        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(multipartRequest);
    }

    private void initiatedUiObjects() {

        robotoBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        toolbar = (Toolbar) findViewById(R.id.create_profile_work_toolbar);
        setSupportActionBar(toolbar);
        backIcon = (TextView) toolbar.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ITEMS = getResources().getStringArray(R.array.profession_array);
        initSpinnerMultiline();
        aboutYouEditText = (EditText) findViewById(R.id.about_you_edit_text);
        aboutYouLayout = (TextInputLayout) findViewById(R.id.input_layout_about_you);
        professionLayout = (TextInputLayout) findViewById(R.id.input_layout_profession);
        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setTypeface(robotoBold);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG", String.valueOf(professionsSpinner.getSelectedItem()));
                // saveProfile runs only when both the profession check and the about-you check
                // pass.
                if (validate()) {
                    saveProfile();
                }

            }
        });

        // The keys must match those the launching Intent used; Bundle.getString returns null for
        // an absent key.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                email = bundle.getString("email");
                location = bundle.getString("location");
                dob = bundle.getString("date_of_birth");
                gender = bundle.getString("gender");
                isArtist = bundle.getString("artist");
                password = bundle.getString("password");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Queues the download before looking up the spinner; this still works because Volley delivers
     * the response later on the main thread, after professionsSpinner has been assigned.
     */
    private void initSpinnerMultiline() {

        getProfessions();


        professionsSpinner = (MaterialSpinner) findViewById(R.id.spinner);
        professionsSpinner.setHint("Profession");
    }


    /**
     * Must run only after professionsList is filled, because the adapter shows the list's current
     * contents.
     */
    private void initProfessionsAdapter() {
        Log.i("TAG", professionsList.toString());
        professionsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, professionsList);
        professionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        professionsSpinner.setAdapter(professionsAdapter);
        professionsAdapter.notifyDataSetChanged();
    }

    /**
     * Both checks run before returning, so each field shows or clears its own error; the result is
     * true only when the selected item matches a loaded profession name and the about-you text
     * passes CommonUiUtil's check.
     */
    private boolean validate() {
        boolean professionValid = true;
        boolean aboutYouValid = true;
        // Before the list has loaded there are no names to compare against, so match stays false
        // and validation fails.
        String data = (String) professionsSpinner.getSelectedItem();
        boolean match = false;
        for (String profession : professionsList) {
            if (profession.equals(data)) {
                match = true;
                break;
            }
        }
        if (!match) {
            professionsSpinner.setError("Select a Profession");
            professionValid = false;
        } else {
            professionsSpinner.setError(null);
        }
        aboutYouValid = CommonUiUtil.testIfEmptyAndSetError(aboutYouEditText, aboutYouLayout, this);
        if (!aboutYouValid) {
            return false;
        } else return professionValid;
    }

    /**
     * Shared by the download callback, the adapter and validate; entries are only appended, in the
     * order the server sends them.
     */
    ArrayList<String> professionsList = new ArrayList<>();

    /**
     * Expects a JSON array of objects with id and name; an error response closes this screen and
     * opens HomeActivity instead.
     */
    private void getProfessions() {

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    Gson gson = new Gson();
                    Profession[] professions = gson.fromJson(response, Profession[].class);
                    for (Profession profession : professions) {
                        Toast.makeText(CreateProfileWorkActivity.this, profession.name, Toast.LENGTH_LONG).show();
                        professionsList.add(profession.name);
                    }
                    // The adapter is created once, after the whole array has been appended.
                    initProfessionsAdapter();
                } catch (Throwable e) {

                    Toast.makeText(CreateProfileWorkActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CreateProfileWorkActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                finish();
                startActivity(new Intent(CreateProfileWorkActivity.this, HomeActivity.class));
            }
        };

        StringRequest stringRequest = new StringRequest(Request.Method.GET, BuildConfig.SERVER_URL + "app/professions/", listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return null;
            }


        };

        VolleyUtility.getInstanceRequestQueue(this).add(stringRequest);
    }

    /**
     * Gson fills these public fields by matching the JSON keys id and name; only name is used.
     */
    private class Profession {
        public int id;
        public String name;
    }
}
