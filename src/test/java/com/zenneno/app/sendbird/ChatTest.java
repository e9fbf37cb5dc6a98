/*
 * Robolectric tests of chat flows over SendBird group channels: a project conversation between two
 * users, switching rooms on a new intent, the two-member rule for groups, and opening chats from
 * pushes. Screens are built with Robolectric.buildActivity. A screen launched by another one is
 * taken up through started, so the click that launches it must come first. Users are switched with
 * the local signIn, which signs into Firebase and then calls the app's sendBirdConnect. Project
 * setup is borrowed from ProjectsTest, whose private app field is filled by reflection in setUp.
 */
package com.zenneno.app.sendbird;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenneno.app.ChatActivity;
import com.zenneno.app.CrafterApplication;
import com.zenneno.app.CreateMultiGroupChannelActivity;
import com.zenneno.app.R;
import com.zenneno.app.artistProfileFeature.ArtistChooserActivity;
import com.zenneno.app.collaboration.AdminCollaborationActivity;
import com.zenneno.app.collaboration.EachCollaborationActivity;
import com.zenneno.app.collaboration.ProjectsTest;
import com.zenneno.app.firebaseModels.CrafterMessagingService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;
import com.sendbird.android.ChatServer;
import com.sendbird.android.GroupChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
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
public class ChatTest {

    /**
     * Application started for each test; helpers use it to build intents and read started screens.
     */
    private Application app;
    /**
     * Used only for its newProject and join helpers.
     */
    private ProjectsTest projects;

    @Before
    public void setUp() throws Exception {
        app = startApp();
        projects = new ProjectsTest();
        // The field is private, so reflection points ProjectsTest's helpers at this test's
        // application.
        java.lang.reflect.Field field = ProjectsTest.class.getDeclaredField("app");
        field.setAccessible(true);
        field.set(projects, app);
    }

    /**
     * Returns the intent that started a screen of the given class, read through
     * TestSupport.started. It expects that screen to have been launched already.
     */
    private Intent started(Class<?> screen) {
        return TestSupport.started(app, screen);
    }

    /**
     * Every change of user goes through both steps: the Firebase sign-in, then the app's SendBird
     * connect.
     */
    private void signIn(String email, String name) {
        FirebaseAuth.getInstance().signIn(email, name);
        ((CrafterApplication) app).sendBirdConnect();
    }

    /**
     * Types into the message box and presses send; the tests read a "Message Sent" toast as
     * confirmation.
     */
    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.enter_message)).setText(text);
        chat.findViewById(R.id.enter_button).performClick();
    }

    /**
     * Builds each row from the adapter afresh, with a null convert view, and returns true at the
     * first row whose text equals the given text exactly.
     */
    private static boolean shows(ChatActivity chat, String text) {
        ListView messages = chat.findViewById(R.id.chat_list_view);
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            View row = messages.getAdapter().getView(i, null, messages);
            if (text.equals(((TextView) row.findViewById(R.id.message)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void twoUsersExchangeMessagesInAProjectConversation() {
        // newArtist leaves the new artist signed in, so each email is read right after that artist
        // is created. Imran, created last, owns the project.
        String member = newArtist(app, "Hema", "1");
        String memberEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        newArtist(app, "Imran", "6");
        String ownerEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        String projectId = projects.newProject("Talkies");
        projects.join(projectId, member, memberEmail, "Hema");

        signIn(ownerEmail, "Imran");
        AdminCollaborationActivity workspace = Robolectric.buildActivity(AdminCollaborationActivity.class,
                new Intent(app, AdminCollaborationActivity.class).putExtra("projectId", projectId)).setup().get();
        View plus = workspace.findViewById(R.id.fab_group_channel_list);
        // The plus button is awaited until it becomes visible before it is clicked.
        await(() -> plus.getVisibility() == View.VISIBLE);
        plus.performClick();
        // The chooser's intent is kept so its result can be routed back to the workspace.
        Intent toChooser = started(ArtistChooserActivity.class);
        ArtistChooserActivity chooser = Robolectric.buildActivity(ArtistChooserActivity.class, toChooser).setup().get();
        RecyclerView people = chooser.findViewById(R.id.notifications_recycler_view);
        // Rows arrive asynchronously, so the list is laid out again on each poll until Hema's row
        // can be clicked.
        await(() -> {
            laidOut(people);
            for (int i = 0; i < people.getChildCount(); i++) {
                if (((TextView) people.getChildAt(i).findViewById(R.id.message)).getText().toString().startsWith("Hema")) {
                    people.getChildAt(i).performClick();
                    return true;
                }
            }
            return false;
        });
        // Hands the chooser's result back to the workspace, which leads to the chat screen built
        // next.
        shadowOf(workspace).receiveResult(toChooser, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        ChatActivity ownerChat = Robolectric.buildActivity(ChatActivity.class, started(ChatActivity.class)).setup().get();
        send(ownerChat, "Shoot starts Monday");
        await(() -> "Message Sent".equals(ShadowToast.getTextOfLatestToast()));

        signIn(memberEmail, "Hema");
        EachCollaborationActivity memberWorkspace = Robolectric.buildActivity(EachCollaborationActivity.class,
                new Intent(app, EachCollaborationActivity.class).putExtra("projectId", projectId)).setup().get();
        // The conversation list is the first child of the fragment container. Exactly one
        // conversation is expected: the one the owner opened.
        ListView conversations = (ListView) ((ViewGroup) memberWorkspace.findViewById(R.id.conversation_fragment_container)).getChildAt(0);
        await(() -> conversations.getAdapter() != null && conversations.getAdapter().getCount() == 1);
        conversations.getAdapter().getView(0, null, conversations).performClick();
        // The controller is kept so this screen can be closed later.
        ActivityController<ChatActivity> memberScreen = Robolectric.buildActivity(ChatActivity.class, started(ChatActivity.class)).setup();
        ChatActivity memberChat = memberScreen.get();
        await(() -> shows(memberChat, "Shoot starts Monday"));
        send(memberChat, "I will be there");
        await(() -> shows(ownerChat, "I will be there"));

        // a closed chat hears no more of its room
        memberScreen.pause().stop().destroy();
        // Resetting the toast makes the next wait see this send's toast and not the earlier one.
        signIn(ownerEmail, "Imran");
        ShadowToast.reset();
        send(ownerChat, "Bring the script");
        await(() -> "Message Sent".equals(ShadowToast.getTextOfLatestToast()));
        // Drains pending work so any late delivery would already show before absence is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shows(memberChat, "Bring the script"));
    }

    @Test
    public void aNewIntentSwitchesTheOpenChatToItsRoom() {
        // Nila is created first and Om last, so Om is current and is connected to SendBird here.
        String other = newArtist(app, "Nila", "1");
        newArtist(app, "Om", "2");
        signIn(FirebaseAuth.getInstance().getCurrentUser().getEmail(), "Om");
        // A room's url is stored only once its greeting has been sent, so waiting on both slots
        // means each room holds one message.
        String[] rooms = new String[2];
        for (int i = 0; i < rooms.length; i++) {
            // n is a per-pass copy that the lambdas can capture.
            int n = i;
            GroupChannel.createChannelWithUserIds(Collections.singletonList(other), false, "Room " + n, null, "", "",
                    (channel, e) -> channel.sendUserMessage("Hello from room " + n, (message, failed) -> rooms[n] = channel.getUrl()));
        }
        await(() -> rooms[0] != null && rooms[1] != null);
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra(ChatActivity.INTENT_KEY_DATA, rooms[0])).setup();
        await(() -> shows(screen.get(), "Hello from room 0"));

        // The new intent goes to the same activity, which must show room 1 and no longer show room
        // 0.
        screen.newIntent(new Intent(app, ChatActivity.class).putExtra(ChatActivity.INTENT_KEY_DATA, rooms[1]));
        await(() -> shows(screen.get(), "Hello from room 1"));
        assertFalse(shows(screen.get(), "Hello from room 0"));
        send(screen.get(), "Got it");
        await(() -> "Message Sent".equals(ShadowToast.getTextOfLatestToast()));
        // Index 0 is the greeting, so the reply is the second message in room 1.
        assertEquals("Got it", ChatServer.messages(rooms[1]).get(1).getMessage());
    }

    @Test
    public void aGroupNeedsTwoMembers() {
        String member = newArtist(app, "Jo", "1");
        String memberEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        newArtist(app, "Kala", "6");
        String ownerEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        String projectId = projects.newProject("Ensemble");
        projects.join(projectId, member, memberEmail, "Jo");
        signIn(ownerEmail, "Kala");

        AdminCollaborationActivity workspace = Robolectric.buildActivity(AdminCollaborationActivity.class,
                new Intent(app, AdminCollaborationActivity.class).putExtra("projectId", projectId)).setup().get();
        View plus = workspace.findViewById(R.id.fab_group_channel_list);
        await(() -> plus.getVisibility() == View.VISIBLE);
        plus.performClick();
        ArtistChooserActivity chooser = Robolectric.buildActivity(ArtistChooserActivity.class, started(ArtistChooserActivity.class)).setup().get();
        RecyclerView people = chooser.findViewById(R.id.notifications_recycler_view);
        await(() -> {
            laidOut(people);
            return people.getChildCount() > 0;
        });
        // ic_more is pressed before and after choosing the first row. With only one member chosen,
        // the refusal toast appears.
        chooser.findViewById(R.id.ic_more).performClick();
        people.getChildAt(0).performClick();
        chooser.findViewById(R.id.ic_more).performClick();
        assertEquals("Select atleast two members to start a Group Conversation.", ShadowToast.getTextOfLatestToast());
        // After the chooser was taken, no further screen was started, so the refusal opened no
        // chat.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void eachChatPushOpensItsOwnConversation() throws Exception {
        newArtist(app, "Lila", "1");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> rooms = new HashMap<>();
        for (String text : new String[]{"Call me", "Running late"}) {
            // A unique channel url for each push, so every notification maps to its own room.
            String url = "sendbird_group_channel_push" + System.nanoTime();
            rooms.put(text, url);
            Map<String, String> data = new HashMap<>();
            // A SendBird-style JSON payload carrying the message, the sender and the channel url.
            data.put("sendbird", "{\"message\":\"" + text + "\",\"sender\":{\"name\":\"Mani\",\"profile_url\":\"\"},"
                    + "\"channel\":{\"channel_url\":\"" + url + "\"}}");
            // A fresh service handles each push, with onMessageReceived called directly.
            Robolectric.buildService(CrafterMessagingService.class).create().get().onMessageReceived(new RemoteMessage("sendbird", data));
            await(() -> shown(manager, text) != null);
        }
        // While both pushes are shown, notification id 0 is present.
        assertTrue(shadowOf(manager).getNotification(0) != null);
        for (Map.Entry<String, String> room : rooms.entrySet()) {
            // Firing a push's content intent must start the chat with that push's channel url as
            // roomId.
            shown(manager, room.getKey()).contentIntent.send();
            Intent chat = started(ChatActivity.class);
            assertEquals(room.getValue(), chat.getStringExtra("roomId"));
            Robolectric.buildActivity(ChatActivity.class, chat).setup();
        }
        // once each conversation is open, the summary goes too
        await(() -> shadowOf(manager).getNotification(0) == null);
    }

    /**
     * Returns the first notification whose content text contains the text. String.valueOf turns a
     * missing text into "null", so there is no crash.
     */
    private static Notification shown(NotificationManager manager, String text) {
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (String.valueOf(shadowOf(n).getContentText()).contains(text)) {
                return n;
            }
        }
        return null;
    }
}
