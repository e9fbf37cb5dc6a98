/*
 * Receives Firebase Cloud Messaging data messages, stores chat and project-event payloads through
 * PushNotificationsHelper, and then reposts system notifications from every notification stored
 * for the signed-in user. onMessageReceived copies the data map into a Bundle and branches on its
 * "type" value. The helper's callback calls getAllNotifications, which fetches the user's chats
 * and others maps and hands each entry to buildChatNotification or buildGeneralNotification. Those
 * builders start from createNotificationBuider, post through showNotification under each stored
 * notificationId, and join group "FMService". buildSummaryNotifications posts under id 0, the id
 * that clearSummaryNotification cancels, while the static clearNotification cancels any other id.
 */
package com.zenneno.app.firebaseModels;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.zenneno.app.ChatActivity;
import com.zenneno.app.CrafterApplication;
import com.zenneno.app.HomeActivity;
import com.zenneno.app.NotificationActionRouter;
import com.zenneno.app.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CrafterMessagingServiceOld extends FirebaseMessagingService {

    private static final String TAG = "FMService";
    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY = "body";
    /**
     * Group key used only by the sample notifications that showBundledNotifications posts, not by
     * the "FMService" group.
     */
    private static final String KEY_NOTIFICATION_GROUP = "KEY_NOTIFICATION_GROUP";
    public static int id = 1;
    public static int GENERAL = 1;
    public static int CHAT = 2;
    public static int projectInviteNotificationId = 100;
    public static int projectInviteResponseNotificationId = 1000;
    public static int unreadNotifications = 0;


    public CrafterMessagingServiceOld() {
    }

    /**
     * Runs once per incoming message, and the whole body sits in one try block. A payload without
     * "type" or "roomId", or a call with no signed-in user, throws there and is only printed, so
     * nothing is stored or shown for that message.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d(TAG, "FCM Data Message: " + remoteMessage.getData());
        Log.d(TAG, "From: " + remoteMessage.getFrom());


        try {
            // The Bundle holds the same key and value strings as the data map, so getString
            // returns null for absent keys instead of failing.
            Bundle pushBundle = new Bundle();
            Map<String, String> data = remoteMessage.getData();
            for (Map.Entry<String, String> stringStringEntry : data.entrySet()) {
                pushBundle.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
            String title = pushBundle.getString("title");
            String message = pushBundle.getString("body");

            // An unknown type matches neither branch, so it is not stored, but the keepSynced call
            // below still runs.
            String type = pushBundle.getString("type");

            if (type.equals("chat")) {
                Log.i("CrafterMessagning", pushBundle.get("roomId") + ", " + ChatActivity.ACTIVE_ROOM);
                // A chat for the room currently open in ChatActivity is neither stored nor shown,
                // so the user gets no notification for the conversation on screen.
                if (!(pushBundle.get("roomId").equals(ChatActivity.ACTIVE_ROOM))) {
                    // The helper stores the message and passes the stored chat record back. A
                    // non-null record triggers a rebuild of every stored notification rather than
                    // showing only this one.
                    PushNotificationsHelper.addNotificationChat(remoteMessage.getData(), title, message, new OnDataReceivedListener() {
                        @Override
                        public void onDataReceived(Object object) {
                            if (!(object == null)) {
                                PushNotificationsHelper.PushNotificationChat notification = (PushNotificationsHelper.PushNotificationChat) object;


                                getAllNotifications();

                            }
                        }
                    });
                }

            } else if (type.equals("project_invite") ||
                    type.equals("project_invite_response") ||
                    type.equals("user_left_from_project") ||
                    type.equals("user_remove_from_project") ||
                    type.equals("project_deleted")) {
                // All five project event types go into the "others" store through one call.
                // buildGeneralNotification checks the same five types again when it displays them.
                PushNotificationsHelper.addNotificationOther(remoteMessage.getData(), title, message, new OnDataReceivedListener() {
                    @Override
                    public void onDataReceived(Object object) {
                        if (!(object == null)) {
                            PushNotificationsHelper.OtherNotification notification = (PushNotificationsHelper.OtherNotification) object;


                            getAllNotifications();
                        }
                    }
                });

            }


            // keepSynced keeps the signed-in user's node under the helper's reference synced
            // locally even when no listener is attached to it.
            PushNotificationsHelper.getDbReference().child(FirebaseAuth.getInstance().getCurrentUser().getUid()).keepSynced(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows one inbox-style notification per chat room from the room's stored lines. If that room
     * is open now, it clears the room's stored notifications instead, and a null roomid does
     * nothing.
     */
    private void buildChatNotification(PushNotificationsHelper.PushNotificationChat notification) {
        if (notification.roomid != null) {
            if (notification.roomid.equals(ChatActivity.ACTIVE_ROOM)) {
                //clear all notifications for this room if the user is here
                PushNotificationsHelper.clearChatNotifications(notification.roomid);
            } else {

                // The name fills both the title and the content at first. The loop below
                // overwrites the content text, and the title is set again after it.
                NotificationCompat.Builder builder = createNotificationBuider(CrafterApplication.getContext(), notification.name, notification.name);
                builder.setGroup("FMService");
                NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
                // With 3 stored lines in a room named Team, both this heading and the title read
                // "Team (3 messages)".
                inbox.setBigContentTitle(notification.name + " (" + notification.lines.size() + " messages)");

                List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(notification.lines.entrySet());
                // Walking from the last entry to the first adds inbox lines in reverse entrySet
                // order. Because setContentText runs on every pass, the collapsed text ends as the
                // value at index 0. For example, entries a, b, c give inbox lines c, b, a and
                // content text a.
                for (int i = list.size() - 1; i >= 0; i--) {
                    Map.Entry<String, String> entry = list.get(i);
                    inbox.addLine(entry.getValue());
                    builder.setContentText(entry.getValue());
                }


                builder.setStyle(inbox);
                builder.setContentTitle(notification.name + " (" + notification.lines.size() + " messages)");
                builder.setContentIntent(NotificationActionRouter.buildRoutePendingIntentV2(notification));
                // The stored creation time is used rather than the time of the rebuild, so a
                // reposted notification keeps its original timestamp.
                builder.setWhen(notification.getCreatedAtLong());
                // Posting again under the same stored id replaces the room's earlier notification
                // instead of adding another one.
                showNotification(builder.build(), notification.notificationId);
            }
        }
    }

    /**
     * Posts one notification for each stored project event, using the event's own title and
     * message. Any stored entry whose type is outside the five project types is skipped.
     */
    private void buildGeneralNotification(PushNotificationsHelper.OtherNotification notification) {
        Log.i(TAG, notification.toString());


        if (notification.type.equals("project_invite") || notification.type.equals("project_invite_response") || notification.type.equals("user_left_from_project") || notification.type.equals("user_remove_from_project") || notification.type.equals("project_deleted")) {
            NotificationCompat.Builder builder = createNotificationBuider(this, notification.title, notification.message);
            builder.setGroup("FMService");
            builder.setContentIntent(NotificationActionRouter.buildRoutePendingIntentV2(notification));
            builder.setWhen(notification.getCreatedAtLong());
            showNotification(builder.build(), notification.notificationId);
        }

    }

    /**
     * In this class, notifications are displayed only from this callback, so every stored entry is
     * reposted each time a new message is stored.
     */
    public void getAllNotifications() {
        Log.i("CrafterMessaging", "getAllNotifications");
        PushNotificationsHelper.getAllNotifications(FirebaseAuth.getInstance().getCurrentUser().getUid(), new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {

                // Casting null succeeds, so a null result reaches the else branch and only logs.
                final PushNotificationsHelper.AllNotifications allNotifications = (PushNotificationsHelper.AllNotifications) object;
                if (!(allNotifications == null)) {
                    Log.i("CrafterMessaging", "getAllNotifications -- data received");

                    int chatNotificationCount = 0;
                    int othersCount = 0;
                    //Chat Notifications
                    if (allNotifications.chats != null) {
                        for (Map.Entry<String, PushNotificationsHelper.PushNotificationChat> entry : allNotifications.chats.entrySet()) {
                            // A chat without lines gets no notification, but it is still counted
                            // in chatNotificationCount.
                            if (!(entry.getValue().lines == null)) {
                                buildChatNotification(entry.getValue());

                            }
                        }
                        chatNotificationCount = allNotifications.chats.size();
                    }

                    //Other Notifications
                    if (allNotifications.others != null) {
                        othersCount = allNotifications.others.size();
                        for (Map.Entry<String, PushNotificationsHelper.OtherNotification> entry : allNotifications.others.entrySet()) {
                            {
                                // Every "others" entry is passed on, and the type filter is
                                // applied inside buildGeneralNotification.
                                buildGeneralNotification(entry.getValue());
                            }
                        }

                    }

                } else {
                    Log.i("CrafterMessaging", "getAllNotifications - null");
                }
            }
        });
    }

    /**
     * Posts the summary for group "FMService" under id 0, and tapping it opens HomeActivity.
     */
    public void buildSummaryNotifications(int messageCount, int chats, int others) {

        // chats appear in the text when they are at least 1, and others only when they are above
        // 1. For example, chats=2 and others=1 give "You have 2 new chats notifications".
        String content = "You have ";
        if (chats >= 1) {
            content += "" + chats + " new chats";
        }
        if (others > 1) {
            content += others + " new other";
        }

        content += " notifications";

        NotificationCompat.Builder builder = createNotificationBuider(CrafterApplication.getContext(), "Crafter", content);
        builder.setGroup("FMService");
        builder.setGroupSummary(true);

        Intent resultIntent = new Intent(CrafterApplication.getContext(), HomeActivity.class);
        // TaskStackBuilder gives HomeActivity a task stack, so Back from it follows that stack
        // rather than returning to whatever app was in front.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(CrafterApplication.getContext());
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates its extras instead of creating a new intent each time.
        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));


        showNotification(builder.build(), 0);
    }


    /**
     * Sets the shared base for every notification in this class: small icon, title, text,
     * dismissal on tap, a vibration pattern and a sound from res/raw.
     */
    public NotificationCompat.Builder createNotificationBuider(Context context, String title, String content) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);

        // In an Android vibration pattern the first value is a delay, so this waits 1000 ms and
        // then vibrates for 1000 ms.
        builder.setVibrate(new long[]{1000, 1000});
        builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.new_message_collapsed));
        return builder;
    }

    /**
     * Posts four fixed sample notifications under ids 0 to 3, and the first of them is marked as
     * the summary of KEY_NOTIFICATION_GROUP.
     */
    public void showBundledNotifications(Context context) {
        NotificationCompat.Builder builder1 = createNotificationBuider(context,
                "First notification",
                "This is the first bundled notification");
        builder1.setGroupSummary(true).setGroup(KEY_NOTIFICATION_GROUP);

        NotificationCompat.Builder builder2 = createNotificationBuider(context,
                "Second notification",
                "Here's the second one");
        builder2.setGroup(KEY_NOTIFICATION_GROUP);


        NotificationCompat.Builder builder3 = createNotificationBuider(context,
                "Third notification",
                "And another for luck!");
        builder3.setGroup(KEY_NOTIFICATION_GROUP);

        NotificationCompat.Builder builder4 = createNotificationBuider(context,
                "Fourth notification",
                "This one sin't a part of our group");
        builder3.setGroup(KEY_NOTIFICATION_GROUP);

        // Id 0 is also the id that buildSummaryNotifications posts and clearSummaryNotification
        // cancels, so those calls replace or remove this notification.
        showNotification(builder1.build(), 0);
        showNotification(builder2.build(), 1);
        showNotification(builder3.build(), 2);
        showNotification(builder4.build(), 3);
    }

    /**
     * NotificationManagerCompat is built from the application context, so it doesn't depend on
     * this service instance staying alive.
     */
    private void showNotification(Notification notification, int notificationId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(CrafterApplication.getContext());
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Static, so code without a service instance can cancel a notification by the id it was posted
     * under.
     */
    public static void clearNotification(int notificationId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(CrafterApplication.getContext());
        notificationManager.cancel(notificationId);
    }

    public static void clearSummaryNotification() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(CrafterApplication.getContext());
        Log.i(TAG, "Clearing summary notification");
        notificationManager.cancel(0);
    }


    /**
     * Returns true when the data payload contains the key "sendbird".
     */
    private boolean isChatMessage(RemoteMessage remoteMessage) {
        return remoteMessage.getData().containsKey("sendbird");
    }
}
