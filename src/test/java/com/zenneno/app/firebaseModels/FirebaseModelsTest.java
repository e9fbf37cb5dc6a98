package com.zenneno.app.firebaseModels;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.zenneno.app.model.Share;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zenneno.app.TestSupport.await;
import static com.zenneno.app.TestSupport.signIn;
import static com.zenneno.app.TestSupport.startApp;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class FirebaseModelsTest {

    private String uid;

    @Before
    public void setUp() {
        uid = signIn("Ann");
        startApp();
    }

    @Test
    public void presenceIsOneWhileOnlineAndTheTimeOfGoingOffline() {
        List<Object> seen = new ArrayList<>();
        PresenceModel.getStatus(uid, "presence-test", new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                seen.add(object);
            }
        });
        await(() -> !seen.isEmpty() && Long.valueOf(1).equals(seen.get(seen.size() - 1)));

        long before = System.currentTimeMillis();
        FirebaseDatabase.getInstance().goOffline();
        await(() -> seen.get(seen.size() - 1) instanceof Long && (Long) seen.get(seen.size() - 1) >= before);

        FirebaseDatabase.getInstance().goOnline();
        await(() -> Long.valueOf(1).equals(seen.get(seen.size() - 1)));

        PresenceModel.setStatus(false);
        await(() -> (Long) seen.get(seen.size() - 1) >= before);

        // once another account signs in, reconnecting marks that one online, not this one
        String next = signIn("Ben");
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
        FirebaseListenerTracker.killThemAll("presence-test");
    }

    @Test
    public void anUploadedDocumentIsListedThenRemovedWithItsFile() {
        String projectId = "project" + System.nanoTime();
        List<ProjectFile> added = new ArrayList<>();
        List<String> removed = new ArrayList<>();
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
        new FirebaseStorageUtility().uploadDocument(RuntimeEnvironment.getApplication(), new byte[]{1, 2, 3}, "brief.pdf", 3, projectId);
        await(() -> added.size() == 1);
        ProjectFile file = added.get(0);
        assertEquals("brief.pdf", file.name);
        assertEquals(3, file.size);
        assertEquals(uid, file.userId);
        assertTrue(file.getCreatedAtLong() >= before);
        File stored = new File(android.net.Uri.parse(file.url).getPath());
        assertTrue(stored.isFile());

        List<ArrayList<ProjectFile>> listed = new ArrayList<>();
        ProjectFilesModel.getProjectFiles(projectId, new OnDataReceivedListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onDataReceived(Object object) {
                listed.add((ArrayList<ProjectFile>) object);
            }
        });
        await(() -> listed.size() == 1);
        assertEquals(file.id, listed.get(0).get(0).id);

        FirebaseStorageUtility.deleteDocument(RuntimeEnvironment.getApplication(), file, projectId);
        await(() -> removed.size() == 1);
        assertEquals(file.id, removed.get(0));
        assertFalse(stored.exists());
    }

    @Test
    public void aUsersSharesAreOnlyThoseWithItsId() {
        String other = "other" + System.nanoTime();
        for (String owner : new String[]{uid, other, uid}) {
            Share share = new Share();
            share.userId = owner;
            share.title = "by " + owner;
            SharesModel.getDbReference().push().setValue(share);
        }
        List<Share> shares = new ArrayList<>();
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
    }
}
