/*
 * Collects a new project's title, date range, location and description, checks that none is empty,
 * and sends them to ProjectsModel as a ProjectMeta owned by the signed-in Firebase user. The start
 * date picker clears the end date and records the chosen day in fromDate, which the end date
 * picker then uses as its starting day. Location comes from the Places autocomplete screen, whose
 * result comes back through onActivityResult into locationEditText. On success a project-created
 * event is fired with a ProjectData listing the owner as member, and a dialog's Okay opens the
 * project's collaboration screen and closes this form; on failure the dialog's Retry sends the
 * form again.
 */
package com.zenneno.app;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenneno.app.EventUtil.Event;
import com.zenneno.app.EventUtil.EventBus;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.ProjectsModel;
import com.zenneno.app.collaboration.EachCollaborationActivity;
import com.zenneno.app.common.ui.CommonUiUtil;
import com.zenneno.app.common.ui.GooglePlacesAutoCompleteHandler;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.firebaseModels.ChatRoomsModel;
import com.zenneno.app.firebaseModels.OnDataReceivedListener;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.ProjectMeta;
import com.zenneno.app.util.TypefaceUtil;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Calendar;

public class NewProjectFragment extends Fragment {
    EditText toDateEditText;
    EditText fromDateEditText;
    EditText projectTitleEditText;
    EditText locationEditText;
    EditText descriptionEditText;

    /**
     * Wrappers around the five inputs; validate() hands each one to its check together with its
     * EditText.
     */
    private TextInputLayout input_layout_video_project_title,input_layout_starttime_title,input_layout_endtime_title,input_layout_location_title,input_layout_description;

    Button start;
    Context context;
    TextView title;
    ImageButton back;
    Calendar calendar;
    /**
     * Null until a start date is chosen or the end field is first tapped; shared by the start and
     * end date listeners.
     */
    Calendar fromDate;

    /**
     * Filled with today's date at the end of onCreateView.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Replaced by a new instance on each location tap; onActivityResult reads whichever instance
     * is current at that time.
     */
    GooglePlacesAutoCompleteHandler googlePlacesAutoCompleteHandler = new GooglePlacesAutoCompleteHandler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        ViewGroup rootView = (ViewGroup)inflater.inflate(
                R.layout.fragment_newproject, container, false);

        input_layout_video_project_title = rootView.findViewById(R.id.input_layout_video_project_title);
        input_layout_starttime_title = rootView.findViewById(R.id.input_layout_starttime_title);
        input_layout_endtime_title = rootView.findViewById(R.id.input_layout_endtime_title);
        input_layout_location_title = rootView.findViewById(R.id.input_layout_location);
        input_layout_description = rootView.findViewById(R.id.input_layout_description);
        locationEditText = rootView.findViewById(R.id.location_edit_text);
        projectTitleEditText = rootView.findViewById(R.id.video_project_title_edit_text);
        descriptionEditText = rootView.findViewById(R.id.description_edit_text);

        fromDateEditText = rootView.findViewById(R.id.starttime_edit_text);
        fromDateEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The picker starts on today's date; the extra listener runs once a day is chosen.
                CommonUiUtil.showDate(getContext(), fromDateEditText, Calendar.getInstance(), null, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Clearing the end date makes the user pick it again after the start
                        // changes, so an end date chosen for an earlier start is not kept.
                        toDateEditText.setText(null);
                        fromDate = Calendar.getInstance();
                        // month is zero-based as in Calendar, so June arrives as 5; the time of
                        // day keeps the current time from getInstance.
                        fromDate.set(year,month,day);
                    }
                });
            }
        });
        toDateEditText = rootView.findViewById(R.id.endtime_edit_text);
        toDateEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // No start date picked yet: count from today
                if (fromDate == null) {
                    fromDate = Calendar.getInstance();
                }
                // fromDate itself is moved forward one day and passed as the end picker's starting
                // day; a start of 15 June opens the end picker on 16 June.
                fromDate.add(Calendar.DATE,1);
                CommonUiUtil.showDate(getContext(), toDateEditText, fromDate, null);
            }
        });

        start = (Button) rootView.findViewById(R.id.start);
        TypefaceUtil.applyRobotoFont(start);
        start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The request is sent only when validate() reports every field filled.
                if (validate()) {
                    createProjectREST();
                }
            }
        });
        title = (TextView) rootView.findViewById(R.id.title);
        title.setText("New Project");

        back = (ImageButton) rootView.findViewById(R.id.back_icon);

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pops synchronously, returning to the previous fragment on the stack.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        locationEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                googlePlacesAutoCompleteHandler = new GooglePlacesAutoCompleteHandler();
                // The chosen place is read in onActivityResult, which accepts only
                // PLACE_AUTOCOMPLETE_REQUEST_CODE.
                googlePlacesAutoCompleteHandler.openAutocompleteActivity(getActivity());
            }
        });

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        return rootView;
    }

    /**
     * Fills every field with fixed sample values, with dates in year-month-day form.
     */
    private void setDummyData(){
        projectTitleEditText.setText("Hakuna Matata");
        fromDateEditText.setText("2018-06-15");
        toDateEditText.setText("2018-08-15");
        descriptionEditText.setText("simple description");
        locationEditText.setText("hyderabad");
    }

    /**
     * Every check runs, with no short-circuit, so each field gets its own check even after one
     * fails; a false from any check turns the result false and it stays false. With title and
     * description empty, both checks return false and the method returns false.
     */
    private boolean validate() {
        boolean validate = true;
        validate = CommonUiUtil.testIfEmptyAndSetError(projectTitleEditText, input_layout_video_project_title, getActivity())?validate:false;
        validate = CommonUiUtil.testIfEmptyAndSetError(locationEditText, input_layout_location_title, getActivity())?validate:false;
        validate = CommonUiUtil.testIfEmptyAndSetError(fromDateEditText, input_layout_starttime_title, getActivity())?validate:false;
        validate = CommonUiUtil.testIfEmptyAndSetError(toDateEditText, input_layout_endtime_title, getActivity())?validate:false;
        validate = CommonUiUtil.testIfEmptyAndSetError(descriptionEditText, input_layout_description, getActivity())?validate:false;
        return validate;
    }

    /**
     * Reads the fields' current text, so each call, including a retry, builds a fresh ProjectMeta;
     * dates are sent as the strings shown in the fields.
     */
    private void createProjectREST() {
        ProgressDialog.show(getContext());
        final ProjectMeta projectMeta = new ProjectMeta();
        projectMeta.title = projectTitleEditText.getText().toString();
        projectMeta.fromDate = fromDateEditText.getText().toString();
        projectMeta.toDate = toDateEditText.getText().toString();
        projectMeta.location = locationEditText.getText().toString();
        projectMeta.description = descriptionEditText.getText().toString();
        // Needs a signed-in user: a null getCurrentUser() would throw here.
        projectMeta.owner = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Both callbacks hide the progress dialog shown above before showing the result dialog.
        ProjectsModel.getInstance(getContext()).createProject(projectMeta, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object data) {
                ProgressDialog.hide(getContext());
                // On success the response data is the new project's id as a String; any other type
                // would fail this cast.
                projectMeta.id = (String)data;

                // The event carries the new project with its owner as its single member.
                ProjectData projectData = new ProjectData();
                projectData.id = projectMeta.id;
                projectData.projectMeta = projectMeta;
                Profile profile = new Profile();
                profile.id = FirebaseAuth.getInstance().getCurrentUser().getUid();
                projectData.addMember(profile);
                EventBus.getInstance().fireEvent(Event.Project.CREATED,projectData);

                showResultDialog(projectMeta,true);
            }

            @Override
            public void onError(Object data) {
                ProgressDialog.hide(getContext());
                // The same projectMeta is passed on, though Retry rebuilds it from the fields.
                showResultDialog(projectMeta, false);
            }
        });
    }

    /**
     * success picks the message and button text. Both buttons dismiss the dialog; Okay passes
     * projectMeta on to finishActivity and Retry sends the form again.
     */
    private void showResultDialog(final ProjectMeta projectMeta, boolean success){
        if(success){
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle("New Project Created")
                    .setMessage("New project " + projectMeta.title + " created successfully..")
                    .setCancelable(true)
                    .setPositiveButton("Okay",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                            finishActivity(projectMeta);
                        }
                    });
            builder.create().show();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle("Failed")
                    .setMessage("Something went wrong. Please retry")
                    .setCancelable(true)
                    .setPositiveButton("Retry",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                            // Starts a new request with its own progress dialog and its own result
                            // dialog.
                            createProjectREST();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Creates a group chat room for the project and adds the current user to whatever
     * createGroupRoom returns; the room-created listener does nothing.
     */
    private void createGroupChat(ProjectMeta projectMeta){
        ProjectData projectData = new ProjectData();
        projectData.id = projectMeta.id;
        projectData.projectMeta = projectMeta;
        ChatRoomsModel.addUserToRoom(ChatRoomsModel.createGroupRoom(projectData, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object data) {

            }
        }), FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /**
     * Only the id reaches the next screen, as the "projectId" extra. Popping this fragment after
     * startActivity means going back from the collaboration screen does not land on this form
     * again.
     */
    private void finishActivity(ProjectMeta projectMeta){
        ProjectData projectData = new ProjectData();
        projectData.id = projectMeta.id;
        projectData.projectMeta = projectMeta;
        Intent intent = new Intent(getActivity(),EachCollaborationActivity.class);
        intent.putExtra("projectId", projectData.id);
        startActivity(intent);
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the place picker's result is handled here. Results for other request codes are ignored.
        if (requestCode == GooglePlacesAutoCompleteHandler.PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            // The text the handler builds from the picker result replaces the location field.
            String address = googlePlacesAutoCompleteHandler
                    .getResultString(requestCode, resultCode, data, getActivity());
            locationEditText.setText(address);
        }
    }




}
