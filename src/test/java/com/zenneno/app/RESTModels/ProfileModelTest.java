/*
 * Drives the REST ProfileModel against the backend that TestSupport.startApp brings up, checking
 * five things: profile creation and read-back, lookup of an unknown uid, search by part of a name,
 * creation without an avatar, and following and unfollowing. Every model call answers through a
 * callback, and each test blocks on TestSupport.await, which idles the main looper until the list
 * or flag filled by that callback shows an answer. Answers serves calls that take an
 * OnResponseReceivedListener, while fetch serves getProfile's single-argument callback. Names
 * carry a System.nanoTime suffix, so a search matches only the profile made in this run.
 */
package com.zenneno.app.RESTModels;

import android.app.Application;

import com.google.firebase.database.DataSnapshot;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.firebaseModels.CustomValueEventListener;
import com.zenneno.app.model.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zenneno.app.TestSupport.await;
import static com.zenneno.app.TestSupport.newArtist;
import static com.zenneno.app.TestSupport.signIn;
import static com.zenneno.app.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class ProfileModelTest {

    private Application app;

    @Before
    public void setUp() {
        app = startApp();
    }

    /** Collects what a model answers. */
    static class Answers implements BaseViewModel.OnResponseReceivedListener {
        final List<Object> received = new ArrayList<>();
        final List<Object> errors = new ArrayList<>();

        @Override
        public void onResponseReceived(Object data) {
            received.add(data);
        }

        @Override
        public void onError(Object error) {
            errors.add(error);
        }

        /**
         * Waits until either list holds an entry and fails with the collected errors if any
         * arrived. It then removes and returns the oldest response, so the same Answers can be
         * awaited again for a later call.
         */
        Object await() {
            com.zenneno.app.TestSupport.await(() -> !received.isEmpty() || !errors.isEmpty());
            assertTrue("failed: " + errors, errors.isEmpty());
            return received.remove(0);
        }
    }

    /**
     * Returns whatever getProfile passes its callback, which for a uid that was never created is
     * null, as the first test expects.
     */
    static Profile fetch(Application app, String uid) {
        List<Profile> fetched = new ArrayList<>();
        boolean[] answered = {false};
        new ProfileModel(app).getProfile(uid, profile -> {
            answered[0] = true;
            fetched.add(profile);
        });
        await(() -> answered[0]);
        return fetched.get(0);
    }

    @Test
    public void aCreatedProfileIsReadBackWithNamesAndFoundByName() {
        // The nanoTime suffix makes the name unique, so the later search on part of it can expect
        // exactly one result.
        String name = "Asha Rao " + System.nanoTime();
        String uid = newArtist(app, name, "17");

        Profile read = fetch(app, uid);
        assertEquals(uid, read.id);
        assertEquals(name, read.name);
        assertEquals("Singer", read.profession);
        assertEquals(Arrays.asList("English"), read.languages);
        assertNull(fetch(app, "nobody" + System.nanoTime()));

        List<Profile> mirrored = new ArrayList<>();
        // The firebase-side ProfileModel reads the same uid, checking that creation through the
        // REST model also wrote the profile where that model reads it.
        com.zenneno.app.firebaseModels.ProfileModel.get(uid, new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mirrored.add(dataSnapshot.getValue(Profile.class));
            }
        });
        await(() -> !mirrored.isEmpty());
        assertEquals(name, mirrored.get(0).name);

        Answers found = new Answers();
        // substring(5) drops "Asha " (five characters), leaving "Rao <nanoTime>", so the search
        // matches on a part of the name.
        new ProfileModel(app).search(name.substring(5), found);
        @SuppressWarnings("unchecked")
        List<Profile> profiles = (List<Profile>) found.await();
        assertEquals(1, profiles.size());
        assertEquals(uid, profiles.get(0).id);

        // a profile made without an avatar is answered as well
        Profile bare = new Profile();
        // signIn gives a fresh uid. Profession and languages are ids, as newArtist passes them,
        // and no avatar is set.
        bare.id = signIn("Dina");
        bare.name = "Dina";
        bare.profession = "1";
        bare.languagesString = "1";
        Answers created = new Answers();
        new ProfileModel(app).createNewProfile(bare, created);
        // createNewProfile must answer with a profile equal to the one it was given.
        assertEquals(bare, created.await());
    }

    @Test
    public void followingChangesTheCountAndTheFollowerList() {
        String artist = newArtist(app, "Bala", "1");
        // newArtist leaves its account signed in, so the fan Chitra is the current user who
        // follows Bala.
        String fan = newArtist(app, "Chitra", "2");

        Answers follow = new Answers();
        new ProfileModel(app).follow(artist, true, follow);
        // a search started before the follow is answered leaves it be
        new ProfileModel(app).search("Bala", new Answers());
        // follow answers with the artist's new follower count. The profile read back by the
        // signed-in fan then reports isFollowing.
        assertEquals(1, follow.await());
        assertTrue(fetch(app, artist).isFollowing);

        Answers followers = new Answers();
        // With true, the list returned for the artist starts with the fan, so true selects the
        // artist's followers.
        new ProfileModel(app).getFollowersOrFollowing(artist, true, followers);
        @SuppressWarnings("unchecked")
        List<Profile> list = (List<Profile>) followers.await();
        assertEquals(fan, list.get(0).id);

        // The same Answers can be reused because its await removed the earlier answer.
        new ProfileModel(app).follow(artist, false, follow);
        assertEquals(0, follow.await());
        assertFalse(fetch(app, artist).isFollowing);
    }
}
