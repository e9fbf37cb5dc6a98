/*
 * Receives Firebase Cloud Messaging pushes and turns them into grouped system notifications. Each
 * message is first stored through PushNotificationsHelper: as a chat entry when its data carries a
 * "sendbird" payload, and as a general entry otherwise. Once stored, getAllNotifications reloads
 * every stored notification for the signed-in user and reposts all of them, so each push redraws
 * the whole set rather than adding one. Chat and general notifications share the TAG group and use
 * the ids on their stored records, while the group summary always uses id 0, which
 * clearSummaryNotification cancels.
 */
package com.zenneno.app.firebaseModels;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CrafterMessagingService extends FirebaseMessagingService {
    public static int GENERAL = 1;
    public static int CHAT = 2;
    /**
     * Group key used only by the showBundledNotifications sample; the real notifications group
     * under TAG.
     */
    private  static final String KEY_NOTIFICATION_GROUP = "KEY_NOTIFICATION_GROUP";
    public static int unreadNotifications;
    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY = "msg";
    /**
     * Also serves as the group key in every setGroup call, so the chat, general and summary
     * notifications bundle together.
     */
    private static final String TAG = CrafterMessagingService.class.getName();
    public static int id = 1;
    public static int projectInviteNotificationId = 100;
    public static int projectInviteResponseNotificationId = 1000;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d(TAG, "FCM Data Message: " + remoteMessage.getData());
        Log.d(TAG, "From: " + remoteMessage.getFrom());



        // Routing depends only on the presence of the "sendbird" data key, whose value is a JSON
        // string holding the chat details.
        if (isChatMessage(remoteMessage)) {
            // SendBird payload: message, sender (name, user_id, profile_url), channel (channel_url)
            try {
                // A missing field or malformed JSON throws JSONException, which is caught below,
                // so such a push is neither stored nor shown.
                final JSONObject sendbirdPayload = new JSONObject(remoteMessage.getData().get("sendbird"));
                String roomId = (String) ((JSONObject) sendbirdPayload.get("channel")).get("channel_url");
                String msg = sendbirdPayload.getString("message");
                String senderName = sendbirdPayload.getJSONObject("sender").getString("name");

                // Only the type and the room id go in as data; the sender name and the message
                // text are passed as separate arguments.
                Map data = new HashMap<>();
                data.put("type","chat");
                data.put("roomId",roomId);


                PushNotificationsHelper.addNotificationChat(data, senderName, msg,new OnDataReceivedListener() {
                    @Override
                    public void onDataReceived(Object result) {
                        PushNotificationsHelper.PushNotificationChat notific = (PushNotificationsHelper.PushNotificationChat) result;
                        // A null result means storing failed, and nothing is redrawn.
                        if(notific != null){
                            getAllNotifications();
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //Crafter Notifications
            sendCrafterNotification(remoteMessage);
        }


    }


    /**
     * Posts one InboxStyle notification per chat room. When that room is the one open in
     * ChatActivity, nothing is posted and the room's stored chat notifications are cleared through
     * PushNotificationsHelper instead.
     */
    private void buildChatNotification(PushNotificationsHelper.PushNotificationChat push) {
        if (push.roomid != null) {
            //verifying weather the notification is meant for active room, if yes then don't show the notification.
            // (because the user is already in chat)
            if(push.roomid.equals(ChatActivity.ACTIVE_ROOM)){
                //clear all existing notifications for the given active-room
                PushNotificationsHelper.clearChatNotifications(push.roomid);
                return;
            }

            NotificationCompat.Builder mBuilder = createNotificationBuider(CrafterApplication.getContext(), push.name, push.name);
            mBuilder.setGroup(TAG);


            //push-style starts
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // With three stored lines from sender "Amy", both the expanded title and the collapsed
            // title read "Amy (3 messages)".
            inboxStyle.setBigContentTitle(push.name + " (" + push.lines.size() + " messages)");
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(push.lines.entrySet());
            // The loop runs from the last entry down to index 0, adding lines in that reverse
            // order. setContentText is overwritten on each pass, so the collapsed text ends up as
            // the entry at index 0.
            for (int i=list.size()-1; i >= 0 ;--i) {
                Map.Entry<String, String> entry = list.get(i);
                inboxStyle.addLine(entry.getValue());
                mBuilder.setContentText(entry.getValue());
            }
            mBuilder.setStyle(inboxStyle);
            //push-style ends

            mBuilder.setContentTitle(push.name + " (" + push.lines.size() + " messages)");

            // The tap action is built by NotificationActionRouter from the chat record itself.
            mBuilder.setContentIntent(NotificationActionRouter.buildRoutePendingIntentV2(push));
            mBuilder.setWhen(push.getCreatedAtLong());

            // Posting under an id that is already on screen replaces that notification, so if a
            // stored chat keeps its notificationId, a redraw updates it in place.
            showNotification(mBuilder.build(), push.notificationId);

        }
    }

    /**
     * Only the five listed project types produce a notification; any other type is logged and
     * dropped, though getAllNotifications still counts it toward the summary.
     */
    private void buildGeneralNotification(PushNotificationsHelper.OtherNotification otherNotific) {
        Log.i(TAG, otherNotific.toString());

        if (otherNotific.type.equals("project_invite") ||
                otherNotific.type.equals("project_invite_response") ||
        otherNotific.type.equals("user_left_from_project") ||
                otherNotific.type.equals("user_remove_from_project") ||
                otherNotific.type.equals("project_deleted")) {
            // Uses the service itself as context, while the other builders here use the
            // application context.
            NotificationCompat.Builder mBuilder = createNotificationBuider(CrafterMessagingService.this, otherNotific.title, otherNotific.message);
            mBuilder.setGroup(TAG);

            mBuilder.setContentIntent(NotificationActionRouter.buildRoutePendingIntentV2(otherNotific));

            mBuilder.setWhen(otherNotific.getCreatedAtLong());

            showNotification(mBuilder.build(), otherNotific.notificationId);

        }
    }

    /**
     * Stored notifications are fetched by the Firebase uid. The totals count every stored entry,
     * including chats without lines and general types that build nothing. A summary is posted only
     * when the combined count exceeds one: one chat alone gives no summary, while two chats do.
     */
    public void getAllNotifications(){
        Log.i("CrafterMessaging","getAllNotifications");
        // With nobody signed in there are no stored notifications to show.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            return;
        }
        PushNotificationsHelper.getAllNotifications(FirebaseAuth.getInstance().getCurrentUser().getUid(), new OnDataReceivedListener() {

            @Override
            public void onDataReceived(Object result) {

                PushNotificationsHelper.AllNotifications all = (PushNotificationsHelper.AllNotifications) result;

                if(all != null) {
                    Log.i("CrafterMessaging","getAllNotifications -- data received");

                    int totalChatNotifics = 0;
                    int totalOthersNotififcs = 0;

                    if(all.chats != null) {
                        totalChatNotifics = all.chats.size();

                        for (Map.Entry<String, PushNotificationsHelper.PushNotificationChat> entry : all.chats.entrySet()) {
                            // A chat with a null lines map is skipped, because
                            // buildChatNotification reads its size and entries.
                            if (entry.getValue().lines != null) {
                                buildChatNotification(entry.getValue());
                            }
                        }
                    }

                    if(all.others != null) {
                        totalOthersNotififcs = all.others.size();

                        for (Map.Entry<String, PushNotificationsHelper.OtherNotification> entry : all.others.entrySet()) {
                            buildGeneralNotification(entry.getValue());
                        }

                    }

                    if((totalChatNotifics + totalOthersNotififcs)>1) {
                        //showing summary notification
                        buildSummaryNotifications(totalChatNotifics + totalOthersNotififcs, totalChatNotifics, totalOthersNotififcs);
                    }
                }else{
                    Log.i("CrafterMessaging","getAllNotifications - null");

                }
            }
        });

    }

    /**
     * Builds the summary text from the two counts; for 1 chat and 2 others it reads "You have 1
     * new chats 2 new other notifications".
     */
    public void buildSummaryNotifications(int totalNewNotifics,int totalChatNotifics,int totalOthersNotifics){
        String summaryText = "You have ";
        if(totalChatNotifics >=1 ) {
            summaryText = summaryText + totalChatNotifics + " new chats ";
        }

        if(totalOthersNotifics > 1){
            summaryText = summaryText + totalOthersNotifics + " new other";
        }
        summaryText = summaryText + " notifications";

        NotificationCompat.Builder summaryNotification= createNotificationBuider(CrafterApplication.getContext(), "Crafter", summaryText);
        // Marking it as the group summary under TAG lets the system collapse the chat and general
        // notifications beneath it.
        summaryNotification.setGroup(TAG).setGroupSummary(true);


        Intent resultIntent = new Intent(CrafterApplication.getContext(), HomeActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(CrafterApplication.getContext());
        stackBuilder.addNextIntent(resultIntent);

        // -1: the summary's own request code, apart from each notification's.
        summaryNotification.setContentIntent(stackBuilder.getPendingIntent(-1,PendingIntent.FLAG_UPDATE_CURRENT));

        // The fixed id 0 lets a later redraw replace the summary and lets clearSummaryNotification
        // remove it.
        showNotification(summaryNotification.build(), 0);
    }

    public NotificationCompat.Builder createNotificationBuider(Context context, String notTitle, String notMessage) {
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentTitle(notTitle)
                .setContentText(notMessage)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000})
                .setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.magicwand));
    }

    /**
     * Posts fixed sample notifications under ids 0 to 3. The first is the summary of
     * KEY_NOTIFICATION_GROUP, the second and third join that group, and the fourth is posted with
     * no group set; id 0 is the same id the real summary uses.
     */
    public void showBundledNotifications(Context context) {
        NotificationCompat.Builder notificationBuilder =createNotificationBuider(context, "First notification",
                "This is the first bundled notification");

        notificationBuilder
                .setGroupSummary(true)
                .setGroup(KEY_NOTIFICATION_GROUP);

        NotificationCompat.Builder secondNotificationBuilder = createNotificationBuider(context, "Second notification",
                "Here\'s the second one");
        secondNotificationBuilder.setGroup(KEY_NOTIFICATION_GROUP);

        NotificationCompat.Builder thirdNotificationBuilder = createNotificationBuider(context, "Third notification", "And another for luck!");
        thirdNotificationBuilder.setGroup(KEY_NOTIFICATION_GROUP);

        NotificationCompat.Builder fourthNotificationBuilder = createNotificationBuider(context, "Fourth notification", "This one sin't a part of our group");
        thirdNotificationBuilder.setGroup(KEY_NOTIFICATION_GROUP);

        showNotification(notificationBuilder.build(), 0);
        showNotification(secondNotificationBuilder.build(), 1);
        showNotification(thirdNotificationBuilder.build(), 2);
        showNotification(fourthNotificationBuilder.build(), 3);


    }


    /**
     * NotificationManagerCompat.notify replaces any notification already shown under the same id.
     */
    private void showNotification(Notification notification, int id){
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(CrafterApplication.getContext());
        notificationManager.notify(id, notification);
    }

    /**
     * Cancels by id alone, so the caller must pass the id used when posting, such as a stored
     * record's notificationId.
     */
    public static void clearNotification(int notificationId){
        NotificationManagerCompat mgr = NotificationManagerCompat.from(CrafterApplication.getContext());
        mgr.cancel(notificationId);
    }

    public static void clearSummaryNotification() {
        NotificationManagerCompat mgr = NotificationManagerCompat.from(CrafterApplication.getContext());

        Log.i(TAG,"Clearing summary notification");
        mgr.cancel(0);
    }



    /**
     * Parses the same SendBird fields as onMessageReceived but posts them directly through
     * sendNotification, without storing anything.
     */
    private void sendChatNotification(RemoteMessage remoteMessage) {
        try {
            final JSONObject sendbirdPayload = new JSONObject(remoteMessage.getData().get("sendbird"));
            String roomId = (String) ((JSONObject) sendbirdPayload.get("channel")).get("channel_url");
            String msg = sendbirdPayload.getString("message");
            String senderName = sendbirdPayload.getJSONObject("sender").getString("name");
            String senderAvatar = sendbirdPayload.getJSONObject("sender").getString("profile_url");

            sendNotification(getContext(), senderName, msg, roomId);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A tap opens ChatActivity with the channel URL in the "groupChannelUrl" extra.
     * FLAG_ACTIVITY_CLEAR_TOP makes an existing ChatActivity in the task receive the intent after
     * the activities above it are closed.
     */
    public static void sendNotification(Context context, String title, String message, String groupChannelUrl) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("groupChannelUrl", groupChannelUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // These intents differ only in extras, so each channel gets its own request code; otherwise
        // each call would update the same pending intent, and the latest groupChannelUrl would win.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, groupChannelUrl.hashCode() /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Priority 2 is the maximum notification priority, and defaults -1 turns on all default
        // sound, vibration and lights. Posting under id 0 replaces whatever is shown at id 0,
        // including the group summary.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(2)
                .setDefaults(-1)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Copies every string data entry into a plain Map so the helper can store them all. The
     * "title" and "msg" values, the same keys as KEY_TITLE and KEY_BODY, become the heading and
     * the text; a missing key gives null.
     */
    private void sendCrafterNotification(RemoteMessage remoteMessage) {
        Map inputData = new HashMap();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            inputData.put(entry.getKey(), entry.getValue());
        }

        PushNotificationsHelper.addNotificationOther(inputData, (String) inputData.get("title"), (String) inputData.get("msg"), new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object result) {
                PushNotificationsHelper.OtherNotification notific = (PushNotificationsHelper.OtherNotification) result;
                if(notific != null){
                    getAllNotifications();
                }
            }
        });
    }



    /**
     * Only the key's presence is checked; its value is parsed later and may still fail.
     */
    private boolean isChatMessage(RemoteMessage remoteMessage) {
        return remoteMessage.getData().containsKey("sendbird");
    }

    public Context getContext() {
        return CrafterApplication.getContext();
    }
}
