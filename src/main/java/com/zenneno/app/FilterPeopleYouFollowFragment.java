/*
 * Filter form with three range bars, for experience, months and age, whose listeners write the
 * chosen values into text views, and a profession spinner filled from a string array resource.
 * onCreateView builds the range bars first, then the spinner, then the save button. The month
 * labels depend on monthsArray being loaded before any month change is reported. The host activity
 * must implement OnFragmentInteractionListener or onAttach throws.
 */
package com.zenneno.app;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.zenneno.app.util.TypefaceUtil;

import fr.ganfra.materialspinner.MaterialSpinner;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FilterPeopleYouFollowFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FilterPeopleYouFollowFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FilterPeopleYouFollowFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    /**
     * Filled from the arguments bundle in onCreate; both stay null when no arguments were set.
     */
    private String mParam2;

    RangeBar expRangebar;
    RangeBar monthRangebar;
    RangeBar ageRangebar;

    TextView expValueTextView;
    TextView monthValueTextView;
    TextView ageValueTextView;

    TextView expLabelTextView;
    TextView monthLabelTextView;
    TextView ageLabelTextView;

    /**
     * Month names indexed from 0, matched against 1-based pin values by the month listener.
     */
    String[] monthsArray;

    /**
     * Public; filled from the profession_array resource in initSpinner and used as the spinner
     * adapter's data.
     */
    public String[] professionArray;
    MaterialSpinner spinnerProfession;
    ArrayAdapter<String> professionSpinnerAdapter;

    Button saveButton;

    private OnFragmentInteractionListener mListener;

    public FilterPeopleYouFollowFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FilterPeopleYouFollowFragment.
     */
    public static FilterPeopleYouFollowFragment newInstance(String param1, String param2) {
        // Arguments stored here survive recreation and are read back in onCreate.
        FilterPeopleYouFollowFragment fragment = new FilterPeopleYouFollowFragment();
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
        View view = inflater.inflate(R.layout.fragment_filter_people_you_follow, container, false);

        initRangeBar(view);
        initSpinner(view);

        saveButton = (Button) view.findViewById(R.id.filter_save_button);
        TypefaceUtil.applyRobotoFont(saveButton, getContext());

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return view;
    }

    private void initRangeBar(View view){

        expValueTextView = (TextView) view.findViewById(R.id.experienceValue);
        monthValueTextView = (TextView) view.findViewById(R.id.monthValue);
        ageValueTextView = (TextView) view.findViewById(R.id.ageValue);
        expLabelTextView = (TextView) view.findViewById(R.id.experienceLabel);
        monthLabelTextView = (TextView) view.findViewById(R.id.monthLabel);
        ageLabelTextView = (TextView) view.findViewById(R.id.ageLabel);

        expRangebar = (RangeBar) view.findViewById(R.id.experienceRangebar);
        monthRangebar = (RangeBar) view.findViewById(R.id.monthRangebar);
        ageRangebar = (RangeBar) view.findViewById(R.id.ageRangebar);

        // Pins are placed by tick index, not by displayed value: experience at ticks 0 and 20,
        // months at 3 and 10, age at 17 and 25.
        expRangebar.setRangePinsByIndices(0,20);
        monthRangebar.setRangePinsByIndices(3,10);
        ageRangebar.setRangePinsByIndices(17,25);

        // Loaded before the month listener is attached, since that listener indexes into it.
        monthsArray = getResources().getStringArray(R.array.months_array);

        expRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                              int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Only the upper end of the experience range is shown; the left pin is ignored.
                expValueTextView.setText(rightPinValue);
            }
        });

        monthRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            // Pin values are parsed as numbers and shifted down by one: pins "3" and "10" show
            // monthsArray[2] + " - " + monthsArray[9]. A non-numeric value throws
            // NumberFormatException, and a value below 1 or above the array length throws
            // ArrayIndexOutOfBoundsException.
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                              int rightPinIndex, String leftPinValue, String rightPinValue) {

                //leftPinValue means months start and right pin value means months end.
                monthValueTextView.setText(monthsArray[Integer.parseInt(leftPinValue)-1] + " - "
                        + monthsArray[Integer.parseInt(rightPinValue)-1]);
            }
        });

        ageRangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            // Shows both pin values joined by a dash, so pins "18" and "26" display "18 - 26".
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                              int rightPinIndex, String leftPinValue, String rightPinValue) {

                //leftPinValue means age start and right pin value means age end.
                ageValueTextView.setText(leftPinValue+" - "+rightPinValue);
            }
        });

        TypefaceUtil.applyRobotoFont(expValueTextView, getContext());
        TypefaceUtil.applyRobotoFont(monthValueTextView, getContext());
        TypefaceUtil.applyRobotoFont(ageValueTextView, getContext());

        TypefaceUtil.applyRobotoFont(expLabelTextView, getContext());
        TypefaceUtil.applyRobotoFont(monthLabelTextView, getContext());
        TypefaceUtil.applyRobotoFont(ageLabelTextView, getContext());
    }

    private void initSpinner(View view){

        professionArray = getResources().getStringArray(R.array.profession_array);

        spinnerProfession = (MaterialSpinner) view.findViewById(R.id.spinner_filter_profession);
        // simple_spinner_item draws the closed spinner and simple_spinner_dropdown_item draws the
        // open list rows; both are Android's built-in layouts.
        professionSpinnerAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, professionArray);
        professionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerProfession.setAdapter(professionSpinnerAdapter);
        // Hint text the MaterialSpinner shows in place of a selection.
        spinnerProfession.setHint("Profession");
    }


    public void onButtonPressed(Uri uri) {
        // Forwards only while attached; mListener is null after onDetach.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the interface crashes here with a RuntimeException.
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
        // Releases the host activity reference on detach.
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
