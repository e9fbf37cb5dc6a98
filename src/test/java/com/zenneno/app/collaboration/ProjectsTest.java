/*
 * Robolectric tests of collaboration projects: creating a project, inviting by profile screen,
 * model call or push message, then accepting or rejecting, leaving, editing, removing a member and
 * deleting. Helpers create projects for whoever is signed in, read members and the notification
 * feed through the models, and wait on TestSupport.await. The tests switch the signed-in account
 * with FirebaseAuth.signIn between steps, so order matters: newArtist leaves its account signed
 * in, newProject makes the current user the owner, and join leaves the invited artist signed in.
 * Screens started by clicks are taken from the started queue and built by hand, and chooser
 * results are delivered with receiveResult.
 */
package com.zenneno.app.collaboration;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenneno.app.CollaborationChooserActivity;
import com.zenneno.app.CollaborationsAdapter;
import com.zenneno.app.HomeActivity;
import com.zenneno.app.NotificationsFragmentV2;
import com.zenneno.app.ProjectDocumentsActivity;
import com.zenneno.app.ProjectInfoActivity;
import com.zenneno.app.ProjectInfoEditableActivity;
import com.zenneno.app.ProjectInviteResponseActivity;
import com.zenneno.app.R;
import com.zenneno.app.RESTModels.PrivateFeedModel;
import com.zenneno.app.RESTModels.ProjectsModel;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.artistProfileFeature.ArtistProfileActivity;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.ProjectMeta;
import com.zenneno.app.model.UserNotification;
import com.zenneno.app.firebaseModels.CrafterMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zenneno.app.TestSupport;

import static com.zenneno.app.TestSupport.await;
import static com.zenneno.app.TestSupport.laidOut;
import static com.zenneno.app.TestSupport.newArtist;
import static com.zenneno.app.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class ProjectsTest {

    private Application app;

    @Before
    public void setUp() {
        app = startApp();
    }

    /**
     * Waits for and returns the next started screen of the given class.
     */
    private Intent started(Class<?> screen) {
        return TestSupport.started(app, screen);
    }

    /** The signed-in user's new project; its id. */
    public String newProject(String title) {
        // The owner is the user signed in at call time. createProject answers with the new
        // project's id as a String, which is awaited and returned, and any error fails the test
        // from inside the callback.
        ProjectMeta meta = new ProjectMeta();
        meta.title = title;
        meta.description = "A short film";
        meta.location = "Chennai";
        meta.fromDate = "2026-01-01";
        meta.toDate = "2030-01-01";
        meta.owner = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String[] id = new String[1];
        ProjectsModel.getInstance(app).createProject(meta, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object data) {
                id[0] = (String) data;
            }

            @Override
            public void onError(Object error) {
                throw new AssertionError(error);
            }
        });
        await(() -> id[0] != null);
        return id[0];
    }

    List<Profile> members(String projectId) {
        List<Profile> members = new ArrayList<>();
        boolean[] done = {false};
        // Errors are ignored here, so a failed request leaves done false, and the await fails once
        // its ten-second limit passes.
        ProjectsModel.getInstance(app).getProjectMembers(projectId, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponseReceived(Object data) {
                members.addAll((List<Profile>) data);
                done[0] = true;
            }

            @Override
            public void onError(Object error) {
            }
        });
        await(() -> done[0]);
        return members;
    }

    /** The owner invites the artist from the artist's profile, picking the project. */
    void invite(String artist) {
        // The signed-in user must own exactly one project, because the chooser is awaited at one
        // row and that row is picked.
        ArtistProfileActivity profile = Robolectric.buildActivity(ArtistProfileActivity.class,
                new Intent(app, ArtistProfileActivity.class).putExtra("artist", artist)).setup().get();
        // Waiting for the name to show makes sure the profile has loaded before the invite button
        // is pressed.
        await(() -> ((TextView) profile.findViewById(R.id.artist_name)).getText().length() > 0);
        profile.findViewById(R.id.artist_invite_button).performClick();
        Intent toChooser = started(CollaborationChooserActivity.class);
        CollaborationChooserActivity chooser = Robolectric.buildActivity(CollaborationChooserActivity.class, toChooser).setup().get();
        RecyclerView projects = chooser.findViewById(R.id.projects_recycler_view);
        await(() -> {
            laidOut(projects);
            return projects.getChildCount() == 1;
        });
        // The row's inner layout takes the click, as in the adapter test.
        projects.getChildAt(0).findViewById(R.id.invites_list_item_layout).performClick();
        // The chooser's result is delivered to the profile screen by hand, which is how the pick
        // reaches it.
        shadowOf(profile).receiveResult(toChooser, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** The signed-in user's notifications tab, once a row with this text shows; the row. */
    View notification(HomeActivity home, String text) {
        // Finds the list inside the NotificationsFragmentV2 tab, then polls with a fresh layout
        // until a row's message contains the text, and returns that row.
        View[] row = new View[1];
        RecyclerView list = null;
        for (android.support.v4.app.Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof NotificationsFragmentV2) {
                list = tab.getView().findViewById(R.id.notifications_recycler_view);
            }
        }
        // list is reassigned in the loop, so it is copied into an effectively final local that the
        // lambda can use.
        RecyclerView notifications = list;
        await(() -> {
            laidOut(notifications);
            for (int i = 0; i < notifications.getChildCount(); i++) {
                if (((TextView) notifications.getChildAt(i).findViewById(R.id.message)).getText().toString().contains(text)) {
                    row[0] = notifications.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    @Test
    public void anInviteShowsInNotificationsAndAcceptingMakesAMember() {
        String artist = newArtist(app, "Vani", "1");
        String artistEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        // Wasim is created last, so he is signed in when newProject runs and owns the project that
        // Vani is invited to.
        newArtist(app, "Wasim", "6");
        String projectId = newProject("Monsoon");
        invite(artist);

        // Switching to Vani shows the invite in her notifications.
        FirebaseAuth.getInstance().signIn(artistEmail, "Vani");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        notification(home, "Wasim invited you to Monsoon").performClick();
        ProjectInviteResponseActivity answer = Robolectric.buildActivity(ProjectInviteResponseActivity.class,
                started(ProjectInviteResponseActivity.class)).setup().get();
        await(() -> "Monsoon".equals(((TextView) answer.findViewById(R.id.video_project_title_edit_text)).getText().toString()));
        answer.findViewById(R.id.invite_accept_button).performClick();
        // Accepting starts the router screen. Waiting for it makes sure the accept went through
        // before members are read.
        started(EachCollaborationActivityRouter.class);
        assertTrue(has(members(projectId), artist));
    }

    /**
     * Builds project data locally, without the backend, using the title as the id.
     */
    private static ProjectData project(String title, String owner) {
        ProjectData project = new ProjectData();
        project.id = title;
        project.projectMeta = new ProjectMeta();
        project.projectMeta.title = title;
        project.projectMeta.description = "A play";
        project.projectMeta.owner = owner;
        project.projectMeta.fromDate = "2026-01-01";
        project.projectMeta.toDate = "2030-01-01";
        return project;
    }

    @Test
    public void aProjectRowBoundAgainShowsOnlyItsOwnLabelInfoAndClick() {
        String me = newArtist(app, "Yash", "1");
        ArrayList<CollaborationsAdapter.CollaborationItem> items = new ArrayList<>();
        // The first project is owned by the signed-in user and the second by "x", so only the
        // first should show the admin label.
        items.add(new CollaborationsAdapter.CollaborationItem(CollaborationsAdapter.CollaborationItem.TYPE_LIST, project("Mine", me)));
        items.add(new CollaborationsAdapter.CollaborationItem(CollaborationsAdapter.CollaborationItem.TYPE_LIST, project("Theirs", "x")));
        CollaborationsAdapter adapter = new CollaborationsAdapter(items, app);
        FrameLayout parent = new FrameLayout(app);
        CollaborationsAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, CollaborationsAdapter.CollaborationItem.TYPE_LIST);
        View row = holder.itemView;
        // One holder is bound to both positions in turn, checking that a rebind clears a label
        // left from the earlier item.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.project_admin_label).getVisibility());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, row.findViewById(R.id.project_admin_label).getVisibility());

        // a picker row with info can't be picked, and a pickable row shows no info
        items.clear();
        items.add(new CollaborationsAdapter.CollaborationItem(CollaborationsAdapter.CollaborationItem.TYPE_PICKER, project("Joined", "x")));
        items.get(0).additionalInfo = "Already a member";
        items.add(new CollaborationsAdapter.CollaborationItem(CollaborationsAdapter.CollaborationItem.TYPE_PICKER, project("Open", "x")));
        List<Object> picked = new ArrayList<>();
        adapter.setOnItemClickedListener(new CollaborationsAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(Object data) {
                picked.add(data);
            }
        });
        // Binding the open row first and then the joined row reuses a holder set up for a pickable
        // item. The click afterwards must still be ignored because the joined row has info.
        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 0);
        row.findViewById(R.id.invites_list_item_layout).performClick();
        assertTrue(picked.isEmpty());
        // Binding back to the open row must hide the info and clear the background left by the
        // joined row. Its click then passes the CollaborationItem itself to the listener.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, row.findViewById(R.id.additional_info).getVisibility());
        assertEquals(null, row.getBackground());
        row.findViewById(R.id.invites_list_item_layout).performClick();
        assertEquals(items.get(1), picked.get(0));
    }

    @Test
    public void aProjectsDocumentsAreSearchedBeforeAnyHasLoaded() {
        String me = newArtist(app, "Zoya", "1");
        // The meta is built locally, but its id is replaced with a real project's id. It travels
        // to the screen as its toString in the "projectMeta" extra.
        ProjectMeta meta = project("Stills", me).projectMeta;
        meta.id = newProject("Stills");
        ProjectDocumentsActivity documents = Robolectric.buildActivity(ProjectDocumentsActivity.class,
                new Intent(app, ProjectDocumentsActivity.class).putExtra("projectMeta", meta.toString())).setup().get();
        ((EditText) documents.findViewById(R.id.search_edit_text)).setText("script");
        assertFalse(documents.isFinishing());
    }

    /** The owner invites the artist and the artist accepts; the artist stays signed in. */
    public void join(String projectId, String artist, String artistEmail, String artistName) {
        // The owner must be signed in for the invite. The artist then signs in and accepts, and
        // stays signed in, so callers sign the owner back in when needed.
        boolean[] done = {false, false};
        ProjectsModel.getInstance(app).inviteUserToProject(artist, projectId, answered(done, 0));
        await(() -> done[0]);
        FirebaseAuth.getInstance().signIn(artistEmail, artistName);
        // The "accept" answer is sent with null for the other arguments.
        ProjectsModel.getInstance(app).respondToInvite("accept", null, projectId, null, answered(done, 1));
        await(() -> done[1]);
    }

    /**
     * Returns a listener that sets done[i] on an answer and fails the test on any error.
     */
    private static BaseViewModel.OnResponseReceivedListener answered(boolean[] done, int i) {
        return new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object data) {
                done[i] = true;
            }

            @Override
            public void onError(Object error) {
                throw new AssertionError(error);
            }
        };
    }

    private static boolean has(List<Profile> profiles, String uid) {
        for (Profile profile : profiles) {
            if (uid.equals(profile.id)) {
                return true;
            }
        }
        return false;
    }

    private static void confirm() {
        // Presses the positive button of the most recent dialog, confirming the action the
        // previous click asked about.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aMemberLeavesFromTheProjectInfo() {
        String member = newArtist(app, "Xena", "1");
        String memberEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        newArtist(app, "Yash", "6");
        String projectId = newProject("Harvest");
        // After join, the member Xena is the one signed in, so the workspace and project info are
        // hers.
        join(projectId, member, memberEmail, "Xena");

        EachCollaborationActivity workspace = Robolectric.buildActivity(EachCollaborationActivity.class,
                new Intent(app, EachCollaborationActivity.class).putExtra("projectId", projectId)).setup().get();
        // Waiting for the title means the workspace has loaded the project before its menu is
        // opened.
        await(() -> "Harvest".equals(((TextView) workspace.findViewById(R.id.title)).getText().toString()));
        workspace.findViewById(R.id.ic_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.info_project_layout).performClick();
        ProjectInfoActivity info = Robolectric.buildActivity(ProjectInfoActivity.class, started(ProjectInfoActivity.class)).setup().get();
        await(() -> "Harvest".equals(((TextView) info.findViewById(R.id.video_project_title_edit_text)).getText().toString()));
        info.findViewById(R.id.exit_project_button).performClick();
        confirm();
        // Leaving is confirmed once the info screen finishes, after which the member list must no
        // longer contain Xena.
        await(info::isFinishing);
        assertFalse(has(members(projectId), member));
    }

    @Test
    public void theOwnersEditReachesAMembersProjectInfo() {
        String member = newArtist(app, "Zara", "1");
        String memberEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        newArtist(app, "Amir", "6");
        String ownerEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        String projectId = newProject("Draft");
        join(projectId, member, memberEmail, "Zara");

        // join left Zara signed in, so the owner Amir signs back in before opening Home and the
        // editor.
        FirebaseAuth.getInstance().signIn(ownerEmail, "Amir");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home's project list stays open so the edited title and admin label can be checked on it
        // later.
        RecyclerView projects = home.findViewById(R.id.projects_recycler_view);
        await(() -> {
            laidOut(projects);
            return projects.getChildCount() == 1;
        });
        ProjectInfoEditableActivity edit = Robolectric.buildActivity(ProjectInfoEditableActivity.class,
                new Intent(app, ProjectInfoEditableActivity.class).putExtra("projectId", projectId)).setup().get();
        TextView title = edit.findViewById(R.id.video_project_title_edit_text);
        await(() -> "Draft".equals(title.getText().toString()));
        // ic_more is pressed once before the fields are changed and once after. The second press
        // is followed by the "updated successfully" toast.
        edit.findViewById(R.id.ic_more).performClick();
        title.setText("Final cut");
        ((TextView) edit.findViewById(R.id.location_edit_text)).setText("Mumbai");
        edit.findViewById(R.id.ic_more).performClick();
        await(() -> "updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Laying out again rebinds the row with the new title. The admin label shows because Amir
        // owns the project.
        laidOut(projects);
        assertEquals("Final cut", ((TextView) projects.getChildAt(0).findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, projects.getChildAt(0).findViewById(R.id.project_admin_label).getVisibility());

        FirebaseAuth.getInstance().signIn(memberEmail, "Zara");
        // The outer wait rebuilds the member's info screen on each try, in case an earlier build
        // read values from before the edit. The inner wait lets any title load before it is
        // compared.
        await(() -> {
            ProjectInfoActivity info = Robolectric.buildActivity(ProjectInfoActivity.class,
                    new Intent(app, ProjectInfoActivity.class).putExtra("projectId", projectId)).setup().get();
            await(() -> ((TextView) info.findViewById(R.id.video_project_title_edit_text)).getText().length() > 0);
            return "Final cut".equals(((TextView) info.findViewById(R.id.video_project_title_edit_text)).getText().toString())
                    && "Mumbai".equals(((TextView) info.findViewById(R.id.location_edit_text)).getText().toString());
        });
    }

    @Test
    public void removingAMemberAndDeletingAProjectReachTheirNotifications() {
        String member = newArtist(app, "Bela", "1");
        String memberEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        newArtist(app, "Chand", "6");
        String ownerEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        String removedFrom = newProject("Reel One");
        String deleted = newProject("Reel Two");
        // The first join leaves Bela signed in, so the owner Chand signs in again before the
        // second invite.
        join(removedFrom, member, memberEmail, "Bela");
        FirebaseAuth.getInstance().signIn(ownerEmail, "Chand");
        join(deleted, member, memberEmail, "Bela");

        FirebaseAuth.getInstance().signIn(ownerEmail, "Chand");
        ProjectInfoEditableActivity edit = Robolectric.buildActivity(ProjectInfoEditableActivity.class,
                new Intent(app, ProjectInfoEditableActivity.class).putExtra("projectId", removedFrom)).setup().get();
        RecyclerView people = edit.findViewById(R.id.notifications_recycler_view);
        await(() -> {
            laidOut(people);
            // Waits until the people list shows two rows before entering edit mode.
            return people.getChildCount() == 2;
        });
        edit.findViewById(R.id.ic_more).performClick();
        // This wait returns after a single idle and layout, so the rows are bound again after
        // ic_more before their remove buttons are looked up.
        await(() -> {
            laidOut(people);
            return true;
        });
        // Only the row starting with "Bela" has its remove button clicked, and confirm then
        // accepts the dialog.
        for (int i = 0; i < people.getChildCount(); i++) {
            if (((TextView) people.getChildAt(i).findViewById(R.id.message)).getText().toString().startsWith("Bela")) {
                people.getChildAt(i).findViewById(R.id.remove_button).performClick();
            }
        }
        confirm();
        // Members are re-read on every poll until Bela is gone.
        await(() -> !has(members(removedFrom), member));

        ProjectInfoEditableActivity owner = Robolectric.buildActivity(ProjectInfoEditableActivity.class,
                new Intent(app, ProjectInfoEditableActivity.class).putExtra("projectId", deleted)).setup().get();
        await(() -> "Reel Two".equals(((TextView) owner.findViewById(R.id.video_project_title_edit_text)).getText().toString()));
        // On the owner's editable screen, the exit button followed by confirmation deletes the
        // project, as the notification "Reel Two was deleted" shows later.
        owner.findViewById(R.id.exit_project_button).performClick();
        confirm();
        await(owner::isFinishing);

        FirebaseAuth.getInstance().signIn(memberEmail, "Bela");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Both the removal and the deletion must reach Bela's notifications.
        notification(home, "You were removed from Reel One");
        notification(home, "Reel Two was deleted");

        // Opening the invite screen for the deleted project must show the error toast and the
        // empty layout, and hide the accept button.
        ProjectInviteResponseActivity gone = Robolectric.buildActivity(ProjectInviteResponseActivity.class,
                new Intent(app, ProjectInviteResponseActivity.class).putExtra("type", 1).putExtra("data", deleted)).setup().get();
        await(() -> "Something went wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, gone.findViewById(R.id.no_projects_layout).getVisibility());
        assertEquals(View.GONE, gone.findViewById(R.id.invite_accept_button).getVisibility());
    }

    /** The artist's notifications, newest first, as the server keeps them. */
    List<UserNotification> feed(String uid) {
        List<UserNotification> items = new ArrayList<>();
        // Any error fails the test, and the list is returned once one answer has been copied in.
        boolean[] done = {false};
        PrivateFeedModel.getInstance(app).getFeed(uid, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponseReceived(Object data) {
                items.addAll((List<UserNotification>) data);
                done[0] = true;
            }

            @Override
            public void onError(Object error) {
                throw new AssertionError(error);
            }
        });
        await(() -> done[0]);
        return items;
    }

    /** An invite from a new owner to a new artist, who stays signed in; the invite's notification. */
    UserNotification invited(String project) {
        // Esa is created after Dev, so Esa owns the project and sends the invite. Dev then signs
        // in, and the newest item in his feed is the invite.
        String artist = newArtist(app, "Dev", "1");
        String artistEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        newArtist(app, "Esa", "6");
        String projectId = newProject(project);
        boolean[] done = {false};
        ProjectsModel.getInstance(app).inviteUserToProject(artist, projectId, answered(done, 0));
        await(() -> done[0]);
        FirebaseAuth.getInstance().signIn(artistEmail, "Dev");
        return feed(artist).get(0);
    }

    @Test
    public void aProjectInvitePushOpensTheInviteScreen() throws Exception {
        UserNotification invite = invited("Sunrise");
        // The map carries the keys the messaging service reads from a push: type, title, msg,
        // projectId and id, filled from the invite's notification.
        Map<String, String> data = new HashMap<>();
        data.put("type", "project_invite");
        data.put("title", "Project invite");
        data.put("msg", invite.message);
        data.put("projectId", invite.projectId);
        data.put("id", invite.id);
        // The service is created by Robolectric and handed the message directly, as a delivered
        // push would be.
        Robolectric.buildService(CrafterMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("backend", data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(invite.message, shadowOf(shown).getContentText().toString());
        // Sending the notification's content intent must start the invite screen for the same
        // project.
        shown.contentIntent.send();
        ProjectInviteResponseActivity answer = Robolectric.buildActivity(ProjectInviteResponseActivity.class,
                started(ProjectInviteResponseActivity.class)).setup().get();
        await(() -> "Sunrise".equals(((TextView) answer.findViewById(R.id.video_project_title_edit_text)).getText().toString()));
    }

    @Test
    public void rejectingAnInviteMarksItsNotificationDone() {
        UserNotification invite = invited("Dusk");
        assertFalse(invite.done);
        ProjectInviteResponseActivity answer = Robolectric.buildActivity(ProjectInviteResponseActivity.class,
                new Intent(app, ProjectInviteResponseActivity.class).putExtra("type", 1)
                        .putExtra("data", invite.projectId).putExtra("notificationId", invite.id)).setup().get();
        await(() -> "Dusk".equals(((TextView) answer.findViewById(R.id.video_project_title_edit_text)).getText().toString()));
        answer.findViewById(R.id.invite_reject_button).performClick();
        await(() -> feed(FirebaseAuth.getInstance().getCurrentUser().getUid()).get(0).done);
    }
}
