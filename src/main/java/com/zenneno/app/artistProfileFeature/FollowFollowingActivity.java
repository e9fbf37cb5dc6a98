/*
 * Screen that shows either the followers or the following list, chosen by a boolean intent extra
 * that defaults to true (titled "Followers"). It adds a FollowersOrFollowingListFragment only when
 * the container is empty.
 */
package com.zenneno.app.artistProfileFeature;

import android.os.Bundle;

import com.zenneno.app.CrafterToolbarActivity;
import com.zenneno.app.R;
import com.zenneno.app.SearchPeopleFragment;

public class FollowFollowingActivity extends CrafterToolbarActivity {
    SearchPeopleFragment artistFragment;
    public static String KEY_FOLLOW_OR_FOLLOWING = "followOrFollowing";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_following);
        // Read with the fragment's key constant, which holds the same string as this class's
        // KEY_FOLLOW_OR_FOLLOWING.
        boolean followOrFollowingIndicator = getIntent().getBooleanExtra(FollowersOrFollowingListFragment.KEY_FOLLOW_OR_FOLLOWING, true);

        initToolbarWithMore();
        hideMoreIcon();
        // true gives "Followers" and false gives "Following", the same mapping the list fragment
        // uses for its empty-state text.
        setToolbarTitle(followOrFollowingIndicator? "Followers" : "Following");

        // A screen made again keeps the list it had.
        artistFragment = (SearchPeopleFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (artistFragment == null) {
            artistFragment = FollowersOrFollowingListFragment.newInstance(-1, "", followOrFollowingIndicator, FollowFollowingActivity.class.getName());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, artistFragment).commit();
        }
    }
}
