/*
 * Specializes SearchPeopleFragment to list the signed-in user's followers, or the people they
 * follow. newInstance stores the filter, query, source activity and the mode flag as arguments,
 * and onCreate reads the mode back. onCreateView sets the matching empty-list text.
 * getDataFromServer asks ProfileModel for the list by the current user's uid and refills the
 * inherited userArrayList through addUserToList.
 */
package com.zenneno.app.artistProfileFeature;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenneno.app.R;
import com.zenneno.app.SearchPeopleFragment;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.ProfileModel;
import com.zenneno.app.model.Profile;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class FollowersOrFollowingListFragment extends SearchPeopleFragment {
    public static String KEY_FOLLOW_OR_FOLLOWING = "followOrFollowing";
    public static String KEY_SOURCE_ACTIVITY_ID = "SourceActivityId";
    private static final String TAG = FollowersOrFollowingListFragment.class.getName();
    public boolean followOrFollowingIndicator;

    public FollowersOrFollowingListFragment() {
        // Required empty public constructor
    }

    /**
     * id and searchQuery go under the "filter" and "data" keys.
     */
    public static FollowersOrFollowingListFragment newInstance(int id, String searchQuery, boolean followOrFollowingInd, String sourceActivity) {
        FollowersOrFollowingListFragment fragment = new FollowersOrFollowingListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("filter", id);
        arguments.putString("data", searchQuery);
        arguments.putString(KEY_SOURCE_ACTIVITY_ID, sourceActivity);
        arguments.putBoolean(KEY_FOLLOW_OR_FOLLOWING, followOrFollowingInd);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getBoolean without a default yields false when the key is missing, whereas the
            // activity and the bottom sheet default to true.
            followOrFollowingIndicator = getArguments().getBoolean(KEY_FOLLOW_OR_FOLLOWING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // The text follows the mode: true shows the no-followers string and false the no-following
        // string.
        setNoProfilesText(followOrFollowingIndicator ? getString(R.string.no_followers) : getString(R.string.no_following));
        hideNoProfileSubtext();
        return contentView;
    }

    @Override
    protected void getDataFromServer() {
        super.getDataFromServer();
        showProgress();
        // getCurrentUser() is dereferenced directly, so this needs a signed-in Firebase user; true
        // asks for followers and false for following.
        ProfileModel.getInstance(getContext()).getFollowersOrFollowing(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                followOrFollowingIndicator, new BaseViewModel.OnResponseReceivedListener() {
                    @Override
                    public void onResponseReceived(Object object) {
                        // Cleared before refilling, so a repeated load does not duplicate users.
                        userArrayList.clear();
                        if (object != null) {
                            // The response is cast to ArrayList<Profile> unchecked.
                            ArrayList<Profile> userList = (ArrayList<Profile>) object;
                            if (userList.size() > 0) {
                                for (Profile user : userList) {
                                    addUserToList(user);
                                }
                            } else {
                                // An empty result clears and resyncs the adapter explicitly; a
                                // non-empty one fills it only through addUserToList.
                                profileAdapter.clear();
                                profileAdapter.syncData();
                                profileAdapter.notifyDataSetChanged();
                            }
                            hideProgress();
                        } else {
                            // A null response only hides the progress, leaving userArrayList
                            // already cleared.
                            hideProgress();
                        }
                    }

                    @Override
                    public void onError(Object errorObject) {
                        hideProgress();
                        // Any error hides the progress and shows a generic toast; the list is left
                        // as it was.
                        Toast.makeText(getContext(), "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
