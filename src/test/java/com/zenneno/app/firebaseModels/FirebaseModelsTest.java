/*
 * Robolectric tests that drive the app's Firebase model helpers against the database and storage,
 * then check what their listeners receive. setUp signs in "Ann" and starts the app. Each test
 * registers listeners that append to local lists, then polls with await until the expected answer
 * arrives, so every assertion follows a wait rather than a fixed delay. Listeners registered under
 * a tag are removed with FirebaseListenerTracker.killThemAll and that tag, so they stop answering
 * in later steps. Ids built from System.nanoTime keep each run's paths apart from data written by
 * earlier runs.
 */
package com.zenneno.app.firebaseModels;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.ProjectMeta;
import com.zenneno.app.model.Share;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zenneno.app.TestSupport.await;
import static com.zenneno.app.TestSupport.signIn;
import static com.zenneno.app.TestSupport.startApp;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class FirebaseModelsTest {

    /**
     * Id of the account signed in by setUp; stored userId fields are compared against it.
     */
    private String uid;

    @Before
    public void setUp() {
        // signIn returns the new account's id, and every test treats it as the current user.
        uid = signIn("Ann");
        startApp();
    }

    @Test
    public void presenceIsOneWhileOnlineAndTheTimeOfGoingOffline() {
        // Keeps every presence value in arrival order. The checks look only at the last one,
        // because a reconnect can deliver several.
        List<Object> seen = new ArrayList<>();
        PresenceModel.getStatus(uid, "presence-test", new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                seen.add(object);
            }
        });
        // Online is reported as the Long 1. Comparing with Long.valueOf(1) matters, since an
        // Integer 1 would never equal a Long.
        await(() -> !seen.isEmpty() && Long.valueOf(1).equals(seen.get(seen.size() - 1)));

        // Taken just before going offline, so any offline time written afterwards is at least this
        // value.
        long before = System.currentTimeMillis();
        FirebaseDatabase.getInstance().goOffline();
        // Offline is reported as a millisecond time instead of 1. The instanceof check guards the
        // cast while the last value may be something else.
        await(() -> seen.get(seen.size() - 1) instanceof Long && (Long) seen.get(seen.size() - 1) >= before);

        FirebaseDatabase.getInstance().goOnline();
        await(() -> Long.valueOf(1).equals(seen.get(seen.size() - 1)));

        // Marking the user offline by hand must again leave a time no earlier than before.
        PresenceModel.setStatus(false);
        await(() -> (Long) seen.get(seen.size() - 1) >= before);

        // once another account signs in, reconnecting marks that one online, not this one
        String next = signIn("Ben");
        // Ben's presence is collected separately, so Ann's last value can be checked as untouched
        // after the reconnect.
        List<Object> nextSeen = new ArrayList<>();
        PresenceModel.getStatus(next, "presence-test", new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                nextSeen.add(object);
            }
        });
        FirebaseDatabase.getInstance().goOffline();
        FirebaseDatabase.getInstance().goOnline();
        await(() -> !nextSeen.isEmpty() && Long.valueOf(1).equals(nextSeen.get(nextSeen.size() - 1)));
        assertTrue((Long) seen.get(seen.size() - 1) >= before);
        // Removes both presence listeners, which were registered under the same tag.
        FirebaseListenerTracker.killThemAll("presence-test");
    }

    @Test
    public void anUploadedDocumentIsListedThenRemovedWithItsFile() {
        // A fresh project id, so the child listener sees only this test's file.
        String projectId = "project" + System.nanoTime();
        List<ProjectFile> added = new ArrayList<>();
        List<String> removed = new ArrayList<>();
        // Each file arrives as a child event. The super calls keep the adapter's own handling in
        // place.
        ProjectFilesModel.getProjectFilesOneByOne(projectId, new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                super.onChildAdded(dataSnapshot, previousChildName);
                added.add(dataSnapshot.getValue(ProjectFile.class));
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                super.onChildRemoved(dataSnapshot);
                removed.add(dataSnapshot.getValue(ProjectFile.class).id);
            }
        });

        long before = System.currentTimeMillis();
        // Uploads three bytes with a declared size of 3, so exactly one child is expected, with
        // size 3 and the current uid.
        new FirebaseStorageUtility().uploadDocument(RuntimeEnvironment.getApplication(), new byte[]{1, 2, 3}, "brief.pdf", 3, projectId);
        await(() -> added.size() == 1);
        ProjectFile file = added.get(0);
        assertEquals("brief.pdf", file.name);
        assertEquals(3, file.size);
        assertEquals(uid, file.userId);
        assertTrue(file.getCreatedAtLong() >= before);
        // In this run the url resolves to a local path, so the stored file can be checked on disk
        // and checked again after deletion.
        File stored = new File(android.net.Uri.parse(file.url).getPath());
        assertTrue(stored.isFile());

        List<ArrayList<ProjectFile>> listed = new ArrayList<>();
        // getProjectFiles answers with the whole list as one ArrayList<ProjectFile>, hence the
        // unchecked cast.
        ProjectFilesModel.getProjectFiles(projectId, new OnDataReceivedListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onDataReceived(Object object) {
                listed.add((ArrayList<ProjectFile>) object);
            }
        });
        await(() -> listed.size() == 1);
        assertEquals(file.id, listed.get(0).get(0).id);

        // Deleting must remove both the database entry, seen as one child removal with the same
        // id, and the file on disk.
        FirebaseStorageUtility.deleteDocument(RuntimeEnvironment.getApplication(), file, projectId);
        await(() -> removed.size() == 1);
        assertEquals(file.id, removed.get(0));
        assertFalse(stored.exists());
    }

    @Test
    public void aUsersSharesAreOnlyThoseWithItsId() {
        // Pushes three shares, two owned by uid and one by a unique other id, so exactly two
        // should reach a per-user listener.
        String other = "other" + System.nanoTime();
        for (String owner : new String[]{uid, other, uid}) {
            Share share = new Share();
            share.userId = owner;
            share.title = "by " + owner;
            SharesModel.getDbReference().push().setValue(share);
        }
        List<Share> shares = new ArrayList<>();
        // The wait for two, followed by the owner check on each share, proves the other id's share
        // was filtered out.
        SharesModel.getProfileSharesV2(uid, new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                shares.add(dataSnapshot.getValue(Share.class));
            }
        });
        await(() -> shares.size() == 2);
        for (Share share : shares) {
            assertEquals(uid, share.userId);
        }

        // a share inserted after an upload is stored, and a profile's shares are its own
        Share uploaded = new Share();
        uploaded.userId = uid;
        uploaded.title = "uploaded";
        // The V2 listener is still attached, so an inserted share shows up as a third child.
        SharesModel.insert(uploaded);
        await(() -> shares.size() == 3);
        List<Object> own = new ArrayList<>();
        // getProfileShares answers once with a list; all three of uid's shares are expected in it.
        SharesModel.getProfileShares(null, uid, into(own));
        await(() -> !own.isEmpty());
        assertEquals(3, ((List<?>) own.get(0)).size());
    }

    /**
     * Returns a listener that appends every answer to the given list, for checks that only count
     * or inspect raw answers.
     */
    private static OnDataReceivedListener into(List<Object> answers) {
        return new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                answers.add(object);
            }
        };
    }

    @Test
    public void projectListenersAnswerOncePerChangeAndAreAttachedAgainOnce() {
        String projectId = "project" + System.nanoTime();
        ProjectMeta meta = new ProjectMeta();
        meta.title = "Draft";
        // Meta and membership live under two separate references, and the user is added under the
        // project's users node.
        ProjectsModel.getMetaDbReference().child(projectId).setValue(meta);
        ProjectsModel.getDbReference().child(projectId).child("users").child(uid).setValue(true);
        List<String> titles = new ArrayList<>();
        // getProject combines the project and its meta into a ProjectData and should answer once
        // per change to either.
        ProjectsModel.getProject("project-test", projectId, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object project) {
                titles.add(((ProjectData) project).projectMeta.title);
            }
        });
        await(() -> titles.size() == 1);
        // the project changes twice, then its meta once: one answer for the meta change
        ProjectsModel.getDbReference().child(projectId).child("users").child("u2").setValue(true);
        await(() -> titles.size() == 2);
        ProjectsModel.getDbReference().child(projectId).child("users").child("u3").setValue(true);
        await(() -> titles.size() == 3);
        ProjectsModel.getMetaDbReference().child(projectId).child("title").setValue("Final");
        await(() -> titles.contains("Final"));
        // Drains the main looper so any duplicate callback lands before counting. Exactly one
        // "Final" answer is expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(titles, "Final"));

        FirebaseListenerTracker.killThemAll("project-test");

        // killed and attached again, a tracked listener answers once per change
        List<Object> metas = new ArrayList<>();
        ProjectsModel.getProjectMeta("meta-test", projectId, into(metas));
        await(() -> metas.size() == 1);
        FirebaseListenerTracker.killThemAll("meta-test");
        // Kills and then resubscribes under the same tag. If the listener were attached twice, the
        // next change would arrive twice.
        FirebaseListenerTracker.subscribeToAllKilledListeners("meta-test");
        ProjectsModel.getMetaDbReference().child(projectId).child("title").setValue("Wrap");
        await(() -> "Wrap".equals(((ProjectMeta) metas.get(metas.size() - 1)).title));
        shadowOf(Looper.getMainLooper()).idle();
        int wraps = 0;
        for (Object answer : metas) {
            wraps += "Wrap".equals(((ProjectMeta) answer).title) ? 1 : 0;
        }
        assertEquals(1, wraps);
        FirebaseListenerTracker.killThemAll("meta-test");

        // a user who owns no project is answered with nothing, and without a crash
        List<Object> owned = new ArrayList<>();
        // A user id that owns nothing. After idling there must be no answer at all.
        ProjectsModel.getOwnedProjectList("nobody" + System.nanoTime(), into(owned));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(owned.isEmpty());
    }

    @Test
    public void notificationRecordsStayUnderTheirUser() {
        String key = "invite" + System.nanoTime();
        // Marks the invite as responded. The record is then read back under the signed-in uid,
        // proving where it was stored.
        UserNotificationsModel.setProjectInviteResponded(key, true);
        List<Object> updated = new ArrayList<>();
        UserNotificationsModel.getDbReference().child(uid).child(key).child("updated").addListenerForSingleValueEvent(new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                updated.add(dataSnapshot.getValue());
            }
        });
        await(() -> !updated.isEmpty());
        assertEquals(true, updated.get(0));

        // each room gets its own pool number, whatever order the stored ones come in
        HashSet<Integer> numbers = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            // HashSet.add returns false on a repeat, so each of the four rooms must get a distinct
            // pool number.
            assertTrue(numbers.add(PushNotificationsHelper.getnextNumberFromPool("room" + i + "-" + key)));
        }
    }
}
