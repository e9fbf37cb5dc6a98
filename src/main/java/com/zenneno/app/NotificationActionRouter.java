/*
 * Turns push notification payloads into Intents or PendingIntents that open the matching screen.
 * Payloads arrive as an Intent, a Map, a Bundle or one of two PushNotificationsHelper types, and
 * most methods branch on the "type" value: project invites open ProjectInviteResponseActivity,
 * chats open ChatActivity, and invite responses open the project's collaboration screen. The
 * PendingIntent builders stack screens through TaskStackBuilder with HomeActivity at the bottom,
 * so back from the opened screen leads home; a Map or Bundle chat also puts the project's
 * collaboration screen between home and the chat. Request codes come from room, project or
 * notification ids, so separate notifications keep separate PendingIntents.
 */
package com.zenneno.app;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.zenneno.app.collaboration.EachCollaborationActivity;
import com.zenneno.app.collaboration.EachCollaborationActivityRouter;
import com.zenneno.app.firebaseModels.PushNotificationsHelper;

import java.util.Map;
import java.util.Objects;

public class NotificationActionRouter {

    public static final String TAG = NotificationActionRouter.class.getCanonicalName();

    /**
     * Payload keys and type values; types are matched with equals, so case must match exactly.
     */
    public static final String INTENT_KEY_TYPE = "type";
    public static final String TYPE_CHAT = "chat";
    public static final String TYPE_PROJECT_INVITE = "project_invite";
    public static final String TYPE_PROJECT_INVITE_RESPONSE = "project_invite_response";

    public static final String KEY_ROOM_ID = "roomId";
    public static final String KEY_PROJECT_ID = "projectId";

    /**
     * Only project invites get an Intent; any other type returns null, and a missing "type" extra
     * throws at equals.
     */
    public static Intent buildRouteIntent(Intent intent){
        if(intent.getStringExtra(INTENT_KEY_TYPE).equals(TYPE_PROJECT_INVITE)){
            String projectId = intent.getStringExtra(KEY_PROJECT_ID);
            Intent notificationIntent = new Intent(CrafterApplication.getContext(), ProjectInviteResponseActivity.class);
            // The invite screen receives a fixed type of 1 and the project id under "data".
            notificationIntent.putExtra("type", 1);
            notificationIntent.putExtra("data", projectId);
            return notificationIntent;
        }
        return null;
    }

    /**
     * Returns a plain Intent, not a PendingIntent: invite and chat types map to their screens, any
     * other type gives null.
     */
    public static Intent buildRoutePendingIntent(Map data){
        String type = (String) data.get(NotificationActionRouter.INTENT_KEY_TYPE);
        if(type.equals(TYPE_PROJECT_INVITE )){
            String projectId = (String) data.get(KEY_PROJECT_ID);
            Intent intent = new Intent(CrafterApplication.getContext(), ProjectInviteResponseActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("data", projectId);
            return intent;
        }else if(type.equals(TYPE_CHAT)){
            String roomId = (String) data.get(KEY_ROOM_ID);
            Intent intent = new Intent(CrafterApplication.getContext(), ChatActivity.class);
            intent.putExtra("roomId", roomId);
            return intent;
        }
        return null;
    }

    public static PendingIntent buildRoutePendingIntentV2(Map data){
        String type = (String) data.get(NotificationActionRouter.INTENT_KEY_TYPE);

        // HomeActivity is added first so it sits at the bottom of the built stack.
        Intent notificationIntent = new Intent(CrafterApplication.getContext(), HomeActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(CrafterApplication.getContext());
        stackBuilder.addNextIntent(notificationIntent);
        // An unknown type adds nothing more, so the notification opens only HomeActivity.
        if(type.equals(TYPE_PROJECT_INVITE )){
            String projectId = (String) data.get(KEY_PROJECT_ID);
            Intent intent = new Intent(CrafterApplication.getContext(), ProjectInviteResponseActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("data", projectId);
            stackBuilder.addNextIntent(intent);
        }else if(type.equals(TYPE_CHAT)){
            String roomId = (String) data.get(KEY_ROOM_ID);
            Intent intent = new Intent(CrafterApplication.getContext(), ChatActivity.class);
            intent.putExtra("roomId", roomId);

            String projectId = (String) data.get(KEY_PROJECT_ID);
            Intent collaborationIntent = new Intent(CrafterApplication.getContext(), EachCollaborationActivity.class);
            collaborationIntent.putExtra("projectId", projectId);
            // Collaboration is added before chat, so back from the chat goes to the project and
            // then home.
            stackBuilder.addNextIntent(collaborationIntent);
            stackBuilder.addNextIntent(intent);
        }
        // Each room or project gets its own request code, so a later PendingIntent for the same
        // target class does not replace the extras of another one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(Objects.hash(data.get(KEY_ROOM_ID), data.get(KEY_PROJECT_ID)), PendingIntent.FLAG_UPDATE_CURRENT);

        return resultPendingIntent;

    }

    /**
     * Same routing as the Map version, plus the invite-response type; values are read as Objects
     * and cast to String.
     */
    public static PendingIntent buildRoutePendingIntentV2(Bundle data){
        String type = (String) data.get(NotificationActionRouter.INTENT_KEY_TYPE);

        Intent notificationIntent = new Intent(CrafterApplication.getContext(), HomeActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(CrafterApplication.getContext());
        stackBuilder.addNextIntent(notificationIntent);
        if(type.equals(TYPE_PROJECT_INVITE )){
            String projectId = (String) data.get(KEY_PROJECT_ID);
            Intent intent = new Intent(CrafterApplication.getContext(), ProjectInviteResponseActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("data", projectId);
            stackBuilder.addNextIntent(intent);
        }else if(type.equals(TYPE_CHAT)){
            String roomId = (String) data.get(KEY_ROOM_ID);
            Intent intent = new Intent(CrafterApplication.getContext(), ChatActivity.class);
            intent.putExtra("roomId", roomId);

            String projectId = (String) data.get(KEY_PROJECT_ID);
            Intent collaborationIntent = new Intent(CrafterApplication.getContext(), EachCollaborationActivity.class);
            collaborationIntent.putExtra("projectId", projectId);
            stackBuilder.addNextIntent(collaborationIntent);
            stackBuilder.addNextIntent(intent);
        }else if(type.equals(TYPE_PROJECT_INVITE_RESPONSE)){
            String projectId = (String) data.get(KEY_PROJECT_ID);
            Intent collaborationIntent = new Intent(CrafterApplication.getContext(), EachCollaborationActivity.class);
            collaborationIntent.putExtra("projectId", projectId);
            stackBuilder.addNextIntent(collaborationIntent);
        }
        // Objects.hash gives 31 * (31 + h(roomId)) + h(projectId), with a missing value counting
        // as 0; an invite with no room id gives 961 plus the project id's hashCode.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(Objects.hash(data.get(KEY_ROOM_ID), data.get(KEY_PROJECT_ID)), PendingIntent.FLAG_UPDATE_CURRENT);

        return resultPendingIntent;

    }

    /**
     * Chat payloads go home then chat; the request code is the room id's hashCode, so
     * notifications for the same room share one PendingIntent and FLAG_UPDATE_CURRENT gives it the
     * newest extras. A null roomid throws.
     */
    public static PendingIntent buildRoutePendingIntentV2(PushNotificationsHelper.PushNotificationChat data){
        Intent notificationIntent = new Intent(CrafterApplication.getContext(), HomeActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(CrafterApplication.getContext());
        stackBuilder.addNextIntent(notificationIntent);
        String roomId = data.roomid;
        Intent intent = new Intent(CrafterApplication.getContext(), ChatActivity.class);
        intent.putExtra("roomId", roomId);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(roomId.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);

        return resultPendingIntent;

    }

    public static PendingIntent buildRoutePendingIntentV2(PushNotificationsHelper.OtherNotification data){
        Intent notificationIntent = new Intent(CrafterApplication.getContext(), HomeActivity.class);
        // For these three types HomeActivity itself carries the type, title, message and
        // notification id, since no further screen is stacked for them.
        if (data.type.equals("user_left_from_project") ||
                data.type.equals("user_remove_from_project") ||
                data.type.equals("project_deleted")){
            notificationIntent.putExtra("type", data.type);
            notificationIntent.putExtra("title", data.title);
            notificationIntent.putExtra("message", data.message);
            notificationIntent.putExtra("notificationId", data.id);
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(CrafterApplication.getContext());
        stackBuilder.addNextIntent(notificationIntent);
        if(data.type.equals(TYPE_PROJECT_INVITE )){
            Intent intent = new Intent(CrafterApplication.getContext(), ProjectInviteResponseActivity.class);
            intent.putExtra("type", 1);
            // For invites otherId is passed as the project id under "data", beside the
            // notification id.
            intent.putExtra("data", data.otherId);
            intent.putExtra("notificationId", data.id);
            Log.i(TAG, "  ++++++++++++++++++++++++ " + intent.getStringExtra("notificationId") +" , notificationId");
            stackBuilder.addNextIntent(intent);
        }
        else if(data.type.equals(TYPE_PROJECT_INVITE_RESPONSE)){
            // Invite responses open EachCollaborationActivityRouter with otherId as the project
            // id.
            Intent intent = new Intent(CrafterApplication.getContext(), EachCollaborationActivityRouter.class);
            intent.putExtra("projectId", data.otherId);
            intent.putExtra("notificationId", data.id);
            stackBuilder.addNextIntent(intent);
        }
        // The request code is notificationId, a separate field from the id placed in the extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(data.notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

        return resultPendingIntent;

    }


}
