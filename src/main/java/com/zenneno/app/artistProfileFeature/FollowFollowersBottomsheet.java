/*
 * Bottom sheet that hosts a followers-or-following list fragment inside its own child fragment
 * manager. The mode comes from a boolean argument that defaults to true. The sheet adds a new
 * FollowersOrFollowingListFragment only when its container holds none yet.
 */
package com.zenneno.app.artistProfileFeature;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenneno.app.R;
import com.zenneno.app.SearchPeopleFragment;

public class FollowFollowersBottomsheet extends BottomSheetDialogFragment {
    /**
     * Holds the same string as FollowersOrFollowingListFragment.KEY_FOLLOW_OR_FOLLOWING.
     */
    public static String KEY_FOLLOW_OR_FOLLOWING = "followOrFollowing";
    /**
     * Read from the KEY_FOLLOW_OR_FOLLOWING argument; without it the sheet opens in the true
     * (followers) mode.
     */
    boolean followOrFollowingIndicator = true;
    SearchPeopleFragment artistFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.activity_follow_following, container, false);
        setCancelable(true);

        Log.i("TAG", "in bottom sheet new");
        if (getArguments() != null) {
            followOrFollowingIndicator = getArguments().getBoolean(KEY_FOLLOW_OR_FOLLOWING, true);
        }
        // A sheet made again keeps the list its child fragment manager restored.
        artistFragment = (SearchPeopleFragment) getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (artistFragment == null) {
            // Filter -1 and an empty query are passed, and FollowFollowingActivity's class name is
            // recorded as the source, even here in the sheet.
            artistFragment = FollowersOrFollowingListFragment.newInstance(-1, "", followOrFollowingIndicator, FollowFollowingActivity.class.getName());

            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, artistFragment).commit();
        }
        return contentView;
    }
}
