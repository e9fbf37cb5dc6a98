/*
 * Filter form with location, age and language fields plus a next button. Tapping the location
 * field launches the Places autocomplete screen through the host activity; the result reaches the
 * activity's onActivityResult, which calls onLocationSelected to write the place text into the
 * field. Languages are picked as chips from a fixed list, filtered by case-insensitive prefix. The
 * next button runs validate, which marks an empty location or age field with an error. The host
 * activity must implement OnFragmentInteractionListener or onAttach throws.
 */
package com.zenneno.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenneno.app.common.ui.CommonUiUtil;
import com.zenneno.app.common.ui.GooglePlacesAutoCompleteHandler;
import com.zenneno.app.util.TypefaceUtil;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FilterOthersFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FilterOthersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FilterOthersFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the arguments bundle in onCreate; null when the fragment was built with the plain
     * constructor.
     */
    private String mParam1;
    private String mParam2;

    private EditText locationEditText;
    private EditText ageEditText;
    private TextInputLayout inputLayoutLocation;
    private TextInputLayout inputLayoutAge;

    /**
     * The full suggestion list for the language chips.
     */
    private String[] LANGUAGES_ARRAY = {"Telugu", "Tamil", "English", "Hindi", "Malayalam", "Bengali"};
    private ChipsCompletionView languagesChipsAutoComplete;
    private ArrayAdapter<String> languageAdapter;
    private TextInputLayout inputLayoutLanguage;
    private Button nextButton;
    /**
     * Replaced on every location tap, so onLocationSelected always asks the handler that launched
     * the most recent search.
     */
    GooglePlacesAutoCompleteHandler googlePlacesAutoCompleteHandler = new GooglePlacesAutoCompleteHandler();

    private OnFragmentInteractionListener mListener;

    public FilterOthersFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FilterOthersFragment.
     */
    public static FilterOthersFragment newInstance(String param1, String param2) {
        FilterOthersFragment fragment = new FilterOthersFragment();
        // Arguments set here are kept by the framework across recreation and read back in
        // onCreate.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_filter_others, container, false);

        inputLayoutLocation = (TextInputLayout) view.findViewById(R.id.filter_input_layout_location);
        inputLayoutLanguage = (TextInputLayout) view.findViewById(R.id.filter_input_layout_languages);
        inputLayoutAge = (TextInputLayout) view.findViewById(R.id.input_filter_age_layout);

        locationEditText = (EditText) view.findViewById(R.id.filter_location_edit_text);
        locationEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                googlePlacesAutoCompleteHandler = new GooglePlacesAutoCompleteHandler();
                // The launch goes through the activity, so the result arrives in the activity's
                // onActivityResult rather than this fragment's.
                googlePlacesAutoCompleteHandler.openAutocompleteActivity(getActivity());
            }
        });
        ageEditText = (EditText) view.findViewById(R.id.input_filter_age);
        nextButton = (Button) view.findViewById(R.id.next_button);

        TypefaceUtil.applyRobotoFont(locationEditText,getContext());
        TypefaceUtil.applyRobotoFont(ageEditText,getContext());
        TypefaceUtil.applyRobotoFont(nextButton,getContext());

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "save button is clicked------ ");
                validate();
            }
        });

        setupLanguageChipview(view);

        return view;
    }

   /**
    * Called by FilterActivity with the forwarded result; the handler turns the request code,
    * result code and intent into the text shown in the field.
    */
   public void onLocationSelected(int requestCode, int resultCode, Intent intent){
        String resultString = googlePlacesAutoCompleteHandler.getResultString(requestCode, resultCode, intent,getActivity());
        locationEditText.setText(resultString);
    }

    private void setupLanguageChipview(View view) {

        // Supplies both the dropdown rows and the filter rule; FilteredArrayAdapter calls
        // keepObject for each language while the user types.
        languageAdapter = new FilteredArrayAdapter<String>(getContext(), R.layout.languages_textview, LANGUAGES_ARRAY) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Inflates only when no recycled row is offered; a reused row just gets new text
                // and font.
                if (convertView == null) {

                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.languages_textview, parent, false);
                }

                String language = getItem(position);
                TextView languageTextview = (TextView) convertView.findViewById(R.id.languageTextview);

                languageTextview.setText(language);
                TypefaceUtil.applyRobotoFont(languageTextview, FilterOthersFragment.this.getContext());

                return convertView;
            }

            @Override
            protected boolean keepObject(String obj, String mask) {
                // Lowercasing both sides makes a prefix match that ignores case: "t" keeps Telugu
                // and Tamil, "ta" keeps only Tamil, and "x" keeps nothing.
                mask = mask.toLowerCase();
                String valueText = obj.toLowerCase();
                return valueText.startsWith(mask);
            }
        };

        languagesChipsAutoComplete = (ChipsCompletionView) view.findViewById(R.id.filter_languages_chips_auto_complete);
        languagesChipsAutoComplete.setAdapter(languageAdapter);
        languagesChipsAutoComplete.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        // Android treats a threshold below 1 as 1, so suggestions appear once one character is
        // typed.
        languagesChipsAutoComplete.setThreshold(0);
        languagesChipsAutoComplete.setTokenListener(new TokenCompleteTextView.TokenListener<String>() {
            @Override
            public void onTokenAdded(String token) {

            }

            @Override
            public void onTokenRemoved(String token) {

            }
        });
    }


    /**
     * Both checks run before they are combined, so both empty fields show their error at once; the
     * result is true only when both calls returned true.
     */
    private boolean validate() {

        boolean locationValid = CommonUiUtil.testIfEmptyAndSetError(locationEditText, inputLayoutLocation, getContext());
        boolean age = CommonUiUtil.testIfEmptyAndSetError(ageEditText, inputLayoutAge, getContext());

        if(!age)
            locationValid = false;
        Log.e("TAG","------------- " + locationValid);

        return locationValid;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // FilterActivity implements this interface; any other host crashes here with a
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
        // Dropped on detach so the fragment keeps no reference to its old activity;
        // onButtonPressed checks for null.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
