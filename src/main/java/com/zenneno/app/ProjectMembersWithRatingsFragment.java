/*
 * Lists profiles with a rating control and opens RateAndReviewActivity when a rating is picked.
 * setupAdapter swaps in ProfilesAdapterV2WithRating and then hooks its rating listener. Each click
 * passes the profile id and the chosen rating, along with the inherited project's id.
 */
package com.zenneno.app;

import android.content.Intent;
import android.os.Bundle;

import com.zenneno.app.model.Profile;

public class ProjectMembersWithRatingsFragment extends SearchPeopleFragment {

    private static final String TAG = ProjectMembersWithRatingsFragment.class.getName();

    /**
     * Stores the three values in the argument bundle under "filter", "data" and
     * KEY_SOURCE_ACTIVITY_ID.
     */
    public static ProjectMembersWithRatingsFragment newInstance(int filter, String data, String activityId) {
        ProjectMembersWithRatingsFragment fragment = new ProjectMembersWithRatingsFragment();
        Bundle args = new Bundle();
        args.putInt("filter", filter);
        args.putString("data", data);
        args.putString(KEY_SOURCE_ACTIVITY_ID, activityId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupAdapter() {
        profileAdapter = new ProfilesAdapterV2WithRating(userArrayList, getActivity());
        profileRecyclerView.setAdapter(profileAdapter);
        // The listener is attached after the adapter is built, because the cast in
        // setupOnRatingsClickedListener needs profileAdapter to be the rating adapter.
        setupOnRatingsClickedListener();
    }

    private void setupOnRatingsClickedListener() {
        ((ProfilesAdapterV2WithRating)profileAdapter).setOnRatingClickedListener(new ProfilesAdapterV2WithRating.OnRatingsClickedListener() {
            @Override
            public void onClick(Profile profile, int rating) {
                showRateAndReview(profile.id, rating);
            }
        });
    }

    protected void showRateAndReview(String id, int rating) {
        Intent intent = new Intent(getContext(), RateAndReviewActivity.class);
        // The extra keys match RateAndReviewActivity.getDataFromIntent.
        intent.putExtra("projectId", project.id);
        intent.putExtra("userId", id);
        intent.putExtra("rating", rating);
        startActivity(intent);
    }

}
