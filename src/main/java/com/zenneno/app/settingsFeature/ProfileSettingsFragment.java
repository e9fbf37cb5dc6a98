/*
 * Lets the signed-in user edit their profile (full name, location, about text, date of birth and
 * spoken languages), check the input, and send the changes to the server, and lets them delete
 * their account. The profile arrives as a string argument, is parsed in onCreate, and fills the
 * views in onCreateView. Languages load asynchronously as an id-to-name map, which feeds the chip
 * field and its suggestions. Saving runs validate, then updateProfileREST, which fires
 * PROFILE_UPDATED and closes the activity. Deleting asks for confirmation, calls the server,
 * clears the stored token and opens onboarding. The host activity must implement
 * OnFragmentInteractionListener.
 */
package com.zenneno.app.settingsFeature;

import com.zenneno.app.BuildConfig;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zenneno.app.ChipsCompletionView;
import com.zenneno.app.EventUtil.Event;
import com.zenneno.app.EventUtil.EventBus;
import com.zenneno.app.R;
import com.zenneno.app.ViewModels.LanguagesModel;
import com.zenneno.app.ViewModels.ProfileModel;
import com.zenneno.app.common.ui.CommonUiUtil;
import com.zenneno.app.common.ui.CrafterEditText;
import com.zenneno.app.common.ui.GooglePlacesAutoCompleteHandler;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.model.Profile;
import com.zenneno.app.profiledata.CrafterSharedPreference;
import com.zenneno.app.signupOrLogin.OnBoardingActivity;
import com.zenneno.app.util.TypefaceUtil;
import com.zenneno.app.volley.AuthenticatedJSONRequest;
import com.zenneno.app.volley.CustomErrorListener;
import com.zenneno.app.volley.VolleyUtility;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProfileSettingsFragment extends Fragment {
    private static final String TAG = ProfileSettingsFragment.class.getName();
    /**
     * Bundle key under which newInstance stores the profile string and onCreate reads it back.
     */
    private static final String PROFILE_DATA = "profileData";

    // UI Fields
    Button buttonSave;
    Button deleteAccountButton;
    TextInputLayout inputLayoutFullname, inputLayoutLocation, inputLayoutAboutYou;
    CrafterEditText editTextFullname, editTextAboutYou;
    /**
     * Replaced on each click of the location field; onLocationSelected reads the picker result
     * through whichever instance is current.
     */
    GooglePlacesAutoCompleteHandler googlePlacesAutoCompleteHandler = new GooglePlacesAutoCompleteHandler();
    EditText editTextLocation;
    private TextInputLayout inputLayoutdateOfBirth;
    private CrafterEditText dobEditText;
    private ChipsCompletionView languagesChipsAutoComplete;
    private TextInputLayout inputLayoutLanguage;
    private ProgressBar languageProgressBar;
    // Firebase SDK
    private ValueEventListener languagesListener;
    /**
     * Null until the language list has loaded; the chip listeners check it before showing or
     * changing suggestions.
     */
    private ArrayAdapter<String> languageAdapter;
    /**
     * Every language name the server offers; validate accepts only chips whose text is in this
     * list.
     */
    private ArrayList<String> languageList;
    /**
     * Chips the user currently holds, kept in step by the token listener; created in
     * setupLanguageChipview, so validate works only after the view exists.
     */
    private ArrayList<String> selectedLanguages;
    private Profile profile;
    /**
     * Passed to the name field as its MAX_LENGTH constraint.
     */
    private int NAME_MAX_LENGTH = 50;
    private OnFragmentInteractionListener mListener;
    /**
     * Maps server language id to name; updateProfileREST looks names up here to build the id
     * string.
     */
    HashMap<Integer, String> languagesWithIds;
    public ProfileSettingsFragment() {
        // Required empty public constructor
         languageList = new ArrayList<String>();
    }

    /**
     * Stores the raw profile string so that it survives fragment recreation through the arguments
     * bundle.
     */
    public static ProfileSettingsFragment newInstance(String profileData) {
        ProfileSettingsFragment fragment = new ProfileSettingsFragment();
        Bundle args = new Bundle();
        args.putString(PROFILE_DATA, profileData);
        fragment.setArguments(args);
        return fragment;
    }

    /** The signed-in user's stored profile, as SettingsActivity gives it. */
    public static ProfileSettingsFragment newInstance() {
        return newInstance(CrafterSharedPreference.getProfileDetails());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments profile stays null, and onCreateView would then fail in
            // setProfileData.
            profile = Profile.newInstance(getArguments().getString(PROFILE_DATA));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings_profile, container, false);
        inputLayoutFullname = (TextInputLayout) view.findViewById(R.id.input_layout_fullname);
        inputLayoutLocation = (TextInputLayout) view.findViewById(R.id.input_layout_location);
        inputLayoutAboutYou = (TextInputLayout) view.findViewById(R.id.input_layout_about_you);
        editTextFullname = (CrafterEditText) view.findViewById(R.id.full_name_edit_text);
        // Caps the full name at NAME_MAX_LENGTH characters; the about field below gets 400.
        editTextFullname.setInputConstraint("MAX_LENGTH", NAME_MAX_LENGTH);
        editTextLocation = (EditText) view.findViewById(R.id.location_edit_text);
        editTextAboutYou = (CrafterEditText) view.findViewById(R.id.about_you_edit_text);
        editTextAboutYou.setInputConstraint("MAX_LENGTH", 400);

        editTextLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                googlePlacesAutoCompleteHandler = new GooglePlacesAutoCompleteHandler();
                // The picker is started on the activity, so its result reaches the activity, and
                // must then be passed to onLocationSelected.
                googlePlacesAutoCompleteHandler.openAutocompleteActivity(getActivity());

            }
        });
        buttonSave = (Button) view.findViewById(R.id.save_button);
        TypefaceUtil.applyRobotoFont(buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless every field check passes; validate shows the errors
                // itself.
                if (validate()) {
                    updateProfileREST();
                }
            }
        });
        deleteAccountButton = (Button) view.findViewById(R.id.delete_account_button);
        deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askForConfirmationDelete();
            }
        });
        // Also starts the language download, which later reads the profile field set in onCreate.
        setupLanguageChipview(view);

        // Must run before setProfileData, because that is where dobEditText is assigned and
        // setProfileData writes the birthday into it.
        setupDateofBirthField(view);

        setProfileData(profile);
        return view;
    }

    /**
     * Copies the profile's text fields into the views and keeps the object, which
     * updateProfileREST later changes and sends. Languages are not set here;
     * setLanguagesFromProfile adds them once the list has loaded.
     */
    public void setProfileData(Profile profile) {

        this.profile = profile;

        editTextFullname.setText(profile.name);
        editTextLocation.setText(profile.location);
        editTextAboutYou.setText(profile.aboutYou);
        dobEditText.setText(profile.birthday);
    }

    /**
     * Turns the picker's activity result into a place string through the current handler and shows
     * it in the location field.
     */
    public void onLocationSelected(int requestCode, int resultCode, Intent data) {
        String resultString = googlePlacesAutoCompleteHandler.getResultString(requestCode, resultCode, data, getActivity());
        editTextLocation.setText(resultString);
    }

    private void askForConfirmationDelete() {
        DialogInterface.OnClickListener deleteAccountDialogButtonListener = new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int which) {
                // The same listener serves both buttons; only the positive one acts, and the
                // negative one just lets the dialog close.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        deleteAccount();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Your account will be permanently deleted!!").setPositiveButton("That's Okay", deleteAccountDialogButtonListener)
                .setNegativeButton("No", deleteAccountDialogButtonListener).show();
    }

    /**
     * Runs every check even after one fails, so each invalid field shows its error at once. The
     * about field is checked twice: for emptiness, then against its own constraints, which can
     * return false directly.
     */
    private boolean validate() {

        boolean valid = true;
        if (!editTextFullname.validateAll()) {
            valid = false;
        }

        if (!CommonUiUtil.testIfEmptyAndSetError(editTextLocation, inputLayoutLocation, getContext())) {
            valid = false;
        }
        if (!CommonUiUtil.testIfEmptyAndSetError(editTextAboutYou, inputLayoutAboutYou, getContext())) {
            valid = false;
        }
        if (!CommonUiUtil.testIfEmptyAndSetError(dobEditText, inputLayoutdateOfBirth, getContext())) {
            valid = false;
        }
        // An empty chip list sets an error on the language layout rather than on a text field.
        if (selectedLanguages.isEmpty()) {
            Log.i("TAG", "Select atleast one Language");
            inputLayoutLanguage.setError("Select atleast one Language");
            valid = false;
        } else {

            boolean languageError = false;

            for (String language : selectedLanguages) {
                // A chip whose text is not an offered name fails, for example text typed freely or
                // added before the list loaded; such text would also have no id to send.
                if (!languageList.contains(language)) {
                    languageError = true;
                }
            }

            if (languageError == true) {
                inputLayoutLanguage.setError("Please select languages only from the list.");
                valid = false;
            } else {
                Log.i("TAG", "No error ");
                // Clears any earlier language error once all chips are valid.
                inputLayoutLanguage.setErrorEnabled(false);
            }
        }

        if (!editTextAboutYou.validateAll()) {
            return false;
        }
        return valid;
    }

    /**
     * Copies the views into the held profile, builds the language id string, and sends it through
     * ProfileModel. Success shows a dialog whose button fires PROFILE_UPDATED and finishes the
     * activity; failure shows a toast and logs the profile to crash reporting.
     */
    private void updateProfileREST()
    {
        ProgressDialog.show(getContext());
        profile.name = editTextFullname.getText().toString();
        profile.location = editTextLocation.getText().toString();
        profile.aboutYou = editTextAboutYou.getText().toString();
        profile.birthday = dobEditText.getText().toString();
        // This is an assignment, so the profile now holds the same list object as the chip field,
        // and later chip changes alter it too.
        profile.languages = selectedLanguages;

        // Comma-separated ids of the selected languages
        String listIds = "";
        // For each selected name, a linear scan of the id map finds its key. The order of ids
        // follows the order of the chips.
        for (String language : selectedLanguages)
        {
            for(Map.Entry<Integer,String> entry : languagesWithIds.entrySet())
            {
             if(entry.getValue().equals(language)) {
                   listIds = listIds + "," + entry.getKey();
             }
            }
        }

        // Drops the leading comma: chips English and Hindi with ids 3 and 7 give ",3,7", then
        // "3,7". validate has ensured at least one chip and that each has an id, so the string is
        // never empty here.
        listIds = listIds.substring(1);
        profile.languagesString = listIds;
        Log.i("TAG",listIds);
        ProfileModel.getInstance(getContext()).updateProfile(profile, new ProfileModel.OnProfileUpdated() {
            @Override
            public void onProfileUpdated() {
                Log.i("TAG", "profile saved succesfully");
                new android.app.AlertDialog.Builder(getContext())
                        .setTitle("Profile Updated")
                        .setMessage("Profile updated Successfully")
                        .setCancelable(false)
                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Listeners get the updated profile before the activity closes.
                                EventBus.getInstance().fireEvent(Event.PROFILE_UPDATED,profile);
                                getActivity().finish();
                            }
                        })
                        .create()
                        .show();


                // The progress indicator is hidden as soon as the dialog appears, not when it is
                // dismissed.
                ProgressDialog.hide(getContext());

            }

            @Override
            public void onError() {
                Toast.makeText(getContext(), "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                // Records the profile that failed to save in the crash log to help diagnose the
                // failure.
                FirebaseCrash.log("ProfileSettingsFragment: saveProfile : failed : " + profile.toString());
                ProgressDialog.hide(getContext());
            }
        });




    }

    /**
     * Saves the same text fields, without languages, directly to the Firebase profile of the
     * current user. It builds a new Profile rather than changing the held one, and it needs a
     * signed-in Firebase user for the uid.
     */
    private void saveProfile (){
        ProgressDialog.show(getContext());
        Profile profile = new Profile();
        profile.name = editTextFullname.getText().toString();
        profile.location = editTextLocation.getText().toString();
        profile.aboutYou = editTextAboutYou.getText().toString();
        profile.birthday = dobEditText.getText().toString();

        com.zenneno.app.firebaseModels.ProfileModel.update(profile, FirebaseAuth.getInstance().getCurrentUser().getUid()).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {

                // One callback covers both outcomes, so the progress indicator is hidden after
                // either branch.
                if (task.isSuccessful()) {
                    Log.i("TAG", "profile saved succesfully");
                    new android.app.AlertDialog.Builder(getContext())
                            .setTitle("Profile Updated")
                            .setMessage("Profile updated Successfully")
                            .setCancelable(false)
                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    getActivity().finish();
                                }
                            })
                            .create()
                            .show();


                } else {
                    //Handle error
                    Toast.makeText(getContext(), "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                    FirebaseCrash.log("ProfileSettingsFragment: saveProfile : failed : " + profile.toString());
                }
                ProgressDialog.hide(getContext());

            }
        });

    }

    /**
     * Passes the uri to the host activity only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other host makes attachment fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so a detached fragment does not keep the activity.
        mListener = null;
    }

    public void onProfileUpdateSuccess(Profile profile) {

    }

    /**
     * Sends an authenticated GET to the server's accounts/delete endpoint. The context is captured
     * first so the response callback can still use it.
     */
    private void deleteAccount() {
        final Context context = getContext();
        ProgressDialog.setProgressVisible(context, true);

        CustomErrorListener errorListener = new CustomErrorListener(getContext());


        String url = BuildConfig.SERVER_URL + "accounts/delete/";
        // A null body is passed because the GET request sends no JSON.
        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response leaves the progress indicator shown and does nothing
                        // else.
                        if (response != null) {

                            Log.i("TAG", response.toString());
                            // Clears the stored token before the local broadcast goes out and
                            // before onboarding starts.
                            CrafterSharedPreference.removeTokenInfo();
                            ProgressDialog.setProgressVisible(context, false);

                            Intent intent = new Intent();
                            intent.setAction("com.zenneno.app.ACTION_DELETE");
                            // Broadcast only within the app, so any component registered for
                            // ACTION_DELETE can react to the deletion.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            Log.i("TAG", "Sending Boradcast");
                            startActivity(new Intent(getActivity(), OnBoardingActivity.class));
                        }
                    }

                }, errorListener);
        // Gives the error listener the request it handles, before the request is queued.
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(context).add(request);

    }

    /**
     * Tapping the date field opens a date dialog, and the chosen date goes into dobEditText.
     */
    private void setupDateofBirthField(View view) {
        inputLayoutdateOfBirth = (TextInputLayout) view.findViewById(R.id.input_layout_date_of_birth);
        dobEditText = (CrafterEditText) view.findViewById(R.id.date_of_birth_edittext);
        dobEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar earliestDate = Calendar.getInstance();
                // The picker bounds come from today's date, so the selectable birth dates give an
                // age between 18 and 117 years.
                earliestDate.add(Calendar.YEAR, -117);

                Calendar latestDate = Calendar.getInstance();
                latestDate.add(Calendar.YEAR, -18);

                CommonUiUtil.showDate(getContext(), dobEditText, earliestDate, latestDate, null);
            }
        });
    }

    /**
     * Configures the language chip field, keeps selectedLanguages in step with its chips, and
     * starts the language download. Until that download finishes, languageAdapter is null and the
     * field shows a wait message instead of suggestions.
     */
    private void setupLanguageChipview(View v)
    {
        selectedLanguages = new ArrayList<>();
        languagesChipsAutoComplete = (ChipsCompletionView) v.findViewById(R.id.languages_chips_auto_complete);
        inputLayoutLanguage = (TextInputLayout) v.findViewById(R.id.input_layout_language);
        languageProgressBar = (ProgressBar) v.findViewById(R.id.language_progress_bar);
        languagesChipsAutoComplete.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        // With duplicates refused, each language can appear as at most one chip.
        languagesChipsAutoComplete.allowDuplicates(false);
        languagesChipsAutoComplete.setThreshold(0);
        TypefaceUtil.applyRobotoFont(languagesChipsAutoComplete);
        languagesChipsAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus opens the suggestions; losing focus does nothing.
                if (hasFocus) {
                    if (languageAdapter != null) {
                        Log.i("TAG", "onFocus - autocomplete --" + languageAdapter.getCount());
                        // Opens the list explicitly, so suggestions show before anything is typed.
                        languagesChipsAutoComplete.showDropDown();
                    } else
                        Toast.makeText(getContext(), "Wait for Languages to load", Toast.LENGTH_SHORT).show();
                }
            }
        });

        languagesChipsAutoComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (languageAdapter != null) {
                    Log.i("TAG", "onClick - autocomplete --" + languageAdapter.getCount());
                    languagesChipsAutoComplete.showDropDown();
                } else
                    Toast.makeText(getContext(), "Wait for Languages to load", Toast.LENGTH_SHORT).show();
            }
        });
        languagesChipsAutoComplete.setTokenListener(new TokenCompleteTextView.TokenListener<String>() {
            @Override
            public void onTokenAdded(String s) {
                // Before the languages have loaded there is no list to take it from.
                selectedLanguages.add(s);
                if (languageAdapter != null) {
                    // A chosen language leaves the suggestion list, so it cannot be offered again.
                    languageAdapter.remove(s);
                    languageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTokenRemoved(String s) {
                // Removes one matching entry; because duplicates are refused, that is the only
                // one.
                selectedLanguages.remove(s);
                if (languageAdapter != null) {
                    languageAdapter.notifyDataSetChanged();
                    // Puts the removed language back into the suggestions so it can be picked
                    // again.
                    languageAdapter.add(s);
                }

            }
        });
        getLanguagesREST();
    }

    /**
     * Builds the suggestion list from all offered languages minus those already in the profile. A
     * null profile language list means every language is offered.
     */
    private void setupLanguageAdapter(Profile profile) {


        Log.i(TAG, "setupLanguagesAdapter()" + languageList);
        Log.i(TAG, "setupLanguagesAdapter()" + profile.languages);

        ArrayList<String> arrayList = new ArrayList<String>();

        if (profile.languages != null) {
            for(String language : languageList)
            {
                if(!profile.languages.contains(language))
                    arrayList.add(language);
            }


        } else
            arrayList.addAll(languageList);
        Log.i(TAG, "setupLanguagesAdapter()" + arrayList.toString());

        // Each row reuses the recycled view when one is given, and otherwise inflates
        // languages_textview.
        languageAdapter = new FilteredArrayAdapter<String>(getContext(), R.layout.languages_textview, arrayList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = layoutInflater.inflate(R.layout.languages_textview, parent, false);
                }

                String item = getItem(position);
                TextView view = (TextView) convertView.findViewById(R.id.languageTextview);

                view.setText(item);
                TypefaceUtil.applyRobotoFont(view, getContext());
                return convertView;
            }

            @Override
            protected boolean keepObject(String obj, String mask) {
                // Case-insensitive substring filter: typing "ENG" keeps "English", and so does
                // "lish".
                mask = mask.toLowerCase();
                return obj.toLowerCase().contains(mask);
            }
        };

        // Replaces any earlier adapter on the chip field with this one.
        languagesChipsAutoComplete.setAdapter(languageAdapter);
        languageAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the spinner, then fetches the id-to-name map. On a non-empty result it stores the ids,
     * adds the names to languageList, builds the adapter and adds the profile's chips, in that
     * order, because setLanguagesFromProfile uses the adapter. The spinner is hidden either way.
     */
    public void getLanguagesREST()
    {
        languageProgressBar.setVisibility(View.VISIBLE);
        com.zenneno.app.RESTModels.LanguagesModel.getLanguages(new LanguagesModel.Listener() {
            @Override
            public void onLanguagesReceived(HashMap<Integer, String> hashMap) {

                // A null or empty map is treated as a failed load, and only a toast is shown.
                if (hashMap != null && hashMap.size() > 0) {
                    Log.i(TAG, "onLanguagesReceived()" + hashMap.toString());

                    languagesWithIds = hashMap;
                    // addAll appends to the list created in the constructor rather than replacing
                    // it.
                    languageList.addAll(languagesWithIds.values());
                    setupLanguageAdapter(profile);
                    setLanguagesFromProfile(profile);

                } else
                    Toast.makeText(getContext(), "Failed to load Languages", Toast.LENGTH_SHORT).show();

                languageProgressBar.setVisibility(View.INVISIBLE);

            }
        });
    }

    /**
     * Reads the language list from Firebase instead of the server. It replaces languageList with
     * the snapshot's list and keeps the returned listener in languagesListener. No id map is
     * filled here.
     */
    public void getLanguages (){


        com.zenneno.app.firebaseModels.LanguagesModel languagesModel = new com.zenneno.app.firebaseModels.LanguagesModel();

        languagesListener = languagesModel.get(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Log.v("TAG", "getLanguages: data = " + dataSnapshot.getValue().toString());

                GenericTypeIndicator<List<String>> genericTypeIndicator = new GenericTypeIndicator<List<String>>() {
                };

                // The snapshot is read as a list of strings and cast to ArrayList.
                languageList = (ArrayList<String>) dataSnapshot.getValue(genericTypeIndicator);

                setupLanguageAdapter(profile);
                languageProgressBar.setVisibility(View.INVISIBLE);
                setLanguagesFromProfile(profile);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Adds a chip for each profile language and removes it from the suggestions. It must run after
     * setupLanguageAdapter, because the adapter is used whenever the profile has languages.
     */
    private void setLanguagesFromProfile(Profile profile) {
        if (profile.languages != null) {
            for (String s : profile.languages) {
                languagesChipsAutoComplete.addObject(s);
                // Removing a name that is not in the adapter leaves the list unchanged, since
                // setupLanguageAdapter may already have left it out.
                languageAdapter.remove(s);
            }
            languageAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The host activity must provide both callbacks; onAttach rejects any host that does not
     * implement this interface.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onLocationSelected();
    }
}
