/*
 * Robolectric screen tests of finding artists and following them: a name search from Home opens a
 * profile that lists its published video, the profession filter narrows people, and a follow click
 * updates the count and the follower list. Robolectric records the activities a click starts
 * instead of running them, so each test takes the next started Intent through TestSupport.started,
 * builds that screen itself, and hands activity results back with receiveResult. Screens are
 * recreated in two places, and count walks nested fragment managers to check they still hold a
 * single SearchPeopleFragment. Accounts made by newArtist stay signed in, so the order of calls
 * decides who is acting.
 */
package com.zenneno.app.artistProfileFeature;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenneno.app.FilterActivity;
import com.zenneno.app.HomeActivity;
import com.zenneno.app.PortfolioTest;
import com.zenneno.app.R;
import com.zenneno.app.SearchPeopleFragment;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import com.zenneno.app.TestSupport;

import static com.zenneno.app.TestSupport.await;
import static com.zenneno.app.TestSupport.laidOut;
import static com.zenneno.app.TestSupport.newArtist;
import static com.zenneno.app.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class ArtistProfileTest {

    private Application app;

    @Before
    public void setUp() {
        app = startApp();
    }

    /**
     * Takes the next started screen of this class from the application's queue, waiting until it
     * appears.
     */
    private Intent started(Class<?> screen) {
        return TestSupport.started(app, screen);
    }

    /** The fragments of this kind in the manager and in those of its fragments. */
    private static int count(FragmentManager manager, Class<?> kind) {
        int found = 0;
        for (Fragment fragment : manager.getFragments()) {
            found += (kind.isInstance(fragment) ? 1 : 0) + (fragment.isAdded() ? count(fragment.getChildFragmentManager(), kind) : 0);
        }
        return found;
    }

    @Test
    public void aSearchByNameFindsAProfileWhosePortfolioOpens() {
        String name = "Mira " + System.nanoTime();
        // Publishing right after Mira's account is made ties the video to her. Nila is created
        // next, so the search is run by another signed-in user.
        newArtist(app, name, "1");
        PortfolioTest.publish("Mira's reel", "https://youtu.be/dQw4w9WgXcQ");

        newArtist(app, "Nila", "1");
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        // Home made again still holds one people list
        homeScreen.recreate();
        assertEquals(1, count(homeScreen.get().getSupportFragmentManager(), SearchPeopleFragment.class));
        HomeActivity home = homeScreen.get();
        ((EditText) home.findViewById(R.id.search_edit_text)).setText(name.substring(5));
        RecyclerView results = home.findViewById(R.id.notifications_recycler_view);
        // The list is laid out on every poll because its rows exist as views only after layout.
        // The wait ends at exactly one row.
        await(() -> {
            laidOut(results);
            return results.getChildCount() == 1;
        });
        results.getChildAt(0).performClick();

        // Building the profile screen from the Intent the click started carries the chosen artist
        // into it.
        ArtistProfileActivity profile = Robolectric.buildActivity(ArtistProfileActivity.class, started(ArtistProfileActivity.class)).setup().get();
        await(() -> name.equals(((TextView) profile.findViewById(R.id.artist_name)).getText().toString()));
        // The video list and its adapter may not exist yet, so both are checked before the count
        // of one published video.
        await(() -> {
            RecyclerView videos = profile.findViewById(R.id.artist_video_list_view);
            return videos != null && videos.getAdapter() != null && videos.getAdapter().getItemCount() == 1;
        });
    }

    @Test
    public void theFilterFindsPeopleByProfession() {
        String singer = "Rani " + System.nanoTime();
        // The singer gets profession id "17" and Sona id "1", so only the singer should pass the
        // filter.
        newArtist(app, singer, "17");
        newArtist(app, "Sona", "1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.filter_icon).performClick();
        Intent toFilter = started(FilterActivity.class);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, toFilter).setup().get();
        RecyclerView professions = filter.findViewById(R.id.profession_list);
        await(() -> {
            laidOut(professions);
            // Index 16 is the seventeenth row, so more than 16 rows must exist before it is
            // clicked. The test relies on this row being the singer's profession.
            return professions.getChildCount() > 16;
        });
        professions.getChildAt(16).performClick();
        filter.findViewById(R.id.filter_profession_save_button).performClick();
        // The filter screen's result is handed to Home by hand, since Robolectric does not return
        // activity results itself.
        shadowOf(home).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        RecyclerView results = home.findViewById(R.id.notifications_recycler_view);
        await(() -> {
            laidOut(results);
            // Other people may be listed as well, so every row is searched for one starting with
            // the singer's unique name.
            for (int i = 0; i < results.getChildCount(); i++) {
                if (((TextView) results.getChildAt(i).findViewById(R.id.message)).getText().toString().startsWith(singer)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void followingChangesTheCountAndTheFollowerList() {
        String artist = newArtist(app, "Oviya", "17");
        // The email is read while Oviya is still signed in, because creating Padma next signs
        // Padma in.
        String artistEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        newArtist(app, "Padma", "1");

        ArtistProfileActivity theirs = Robolectric.buildActivity(ArtistProfileActivity.class,
                new Intent(app, ArtistProfileActivity.class).putExtra("artist", artist)).setup().get();
        TextView followers = theirs.findViewById(R.id.artist_followers_count);
        TextView follow = theirs.findViewById(R.id.artist_follow_button);
        // Waiting for "0" makes sure the profile has loaded before the follow click.
        await(() -> "0".equals(followers.getText().toString()));
        follow.performClick();
        await(() -> "1".equals(followers.getText().toString()));
        assertEquals("- Unfollow", follow.getText().toString());

        // Signing back in as Oviya and opening the profile with no extra shows her own profile,
        // which must now count one follower.
        FirebaseAuth.getInstance().signIn(artistEmail, "Oviya");
        ArtistProfileActivity own = Robolectric.buildActivity(ArtistProfileActivity.class).setup().get();
        await(() -> "1".equals(((TextView) own.findViewById(R.id.artist_followers_count)).getText().toString()));
        own.findViewById(R.id.followers_layout).performClick();
        ActivityController<FollowFollowingActivity> listScreen = Robolectric.buildActivity(FollowFollowingActivity.class,
                started(FollowFollowingActivity.class)).setup();
        // The list screen is recreated before counting, checking that recreation keeps one people
        // list.
        listScreen.recreate();
        assertEquals(1, count(listScreen.get().getSupportFragmentManager(), SearchPeopleFragment.class));
        RecyclerView people = listScreen.get().findViewById(R.id.notifications_recycler_view);
        await(() -> {
            laidOut(people);
            // Exactly one follower row is expected, and its text must start with Padma.
            return people.getChildCount() == 1
                    && ((TextView) people.getChildAt(0).findViewById(R.id.message)).getText().toString().startsWith("Padma");
        });
    }
}
