/*
 * Lets the user rate and comment on another user for a project. onCreate reads the projectId,
 * userId and rating extras and preselects the rating bar. The submit button sends the bar's
 * current rating and the comment text through ProfileModel.rateAndReview. A non-null response
 * shows a toast and closes the screen.
 */
package com.zenneno.app;

import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenneno.app.RESTModels.ProfileModel;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.common.ui.AuthenticatedActivity;

public class RateAndReviewActivity extends AuthenticatedActivity {

    AppCompatRatingBar ratingBar;
    EditText commentEditText;
    Button submit;
    String projectId, userId;
    int rating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_and_review);
        ratingBar = (AppCompatRatingBar) findViewById(R.id.rating_bar);
        commentEditText = (EditText) findViewById(R.id.comment_edit_text);
        // In this layout the submit button uses the id invite_accept_button.
        submit = (Button) findViewById(R.id.invite_accept_button);
        getDataFromIntent();
        ratingBar.setRating(rating);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReview(ratingBar.getRating(), commentEditText.getText().toString());
            }
        });
    }

    protected void getDataFromIntent() {
        projectId = getIntent().getStringExtra("projectId");
        userId = getIntent().getStringExtra("userId");
        // With no "rating" extra this is 0, and the bar starts with no stars set.
        rating = getIntent().getIntExtra("rating", 0);
    }

    protected void submitReview(float rating, String comment) {
        showProgress();
        // The cast truncates the bar value: 3.5 stars is sent as 3.
        ProfileModel.getInstance(getContext()).rateAndReview(projectId, userId, (int)rating, comment, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object response) {
                // A null response neither hides the progress nor closes the screen.
                if (response != null) {
                    hideProgress();
                    Toast.makeText(getContext(), "Rated Successfully", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onError(Object error) {
                hideProgress();
            }
        });
    }

}
