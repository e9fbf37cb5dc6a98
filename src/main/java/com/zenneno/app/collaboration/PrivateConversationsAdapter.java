/*
 * List adapter that turns a list of Room objects into conversation rows, reusing inflated rows
 * through a ViewHolder kept in each view's tag. Each bind fills name, last message, relative
 * update time, unread count and avatar from the Room at that position. Row clicks go to an
 * OnItemSelected listener that must be registered first. Two private helpers can fill a row's
 * avatar and name from the counterpart's profile, and keep an unread badge in step with
 * push-notification chat lines held in the Firebase database, caching the fetched profiles.
 */
package com.zenneno.app.collaboration;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenneno.app.R;
import com.zenneno.app.firebaseModels.FirebaseListenerTracker;
import com.zenneno.app.firebaseModels.ProfileModel;
import com.zenneno.app.firebaseModels.PushNotificationsHelper;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.Room;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class PrivateConversationsAdapter extends ArrayAdapter implements View.OnClickListener {

    /**
     * Used only to obtain the layout inflater when a row has to be created.
     */
    private Context context;

    /**
     * The same list handed to super; getCount, getItem and getView all read it directly, so
     * changes to it show up on the next bind.
     */
    private ArrayList<Room> conversations;
    /**
     * Profiles keyed by their id, filled as setProfileIcon results arrive.
     */
    private HashMap<String, Profile> profileHashMap ;
    /**
     * Must be set through setOnItemSelected before any row is clicked, because the click handler
     * calls it without a null check.
     */
    private OnItemSelected listener;

    public PrivateConversationsAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Room> conversations) {
        super(context, resource , conversations);
        this.context = context;
        this.conversations = conversations;
        this.profileHashMap = new HashMap<>();
    }

    @Override
    public int getCount(){
        // A null list is reported as zero rows instead of failing.
        return conversations!=null?conversations.size():0;
    }

    @Override
    public Room getItem(int position){
        // Indexes the list directly, so a position outside 0..size-1 throws.
        return this.conversations.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.v("ConvertView", String.valueOf(position));
        ViewHolder holder;

        // Rows are inflated only when no recycled view is offered; the holder is stored in the
        // view's tag so later binds can skip findViewById.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.list_item_private_conversation, parent, false);
            holder = new ViewHolder();
            // The room is recorded only when the row is inflated, while the bind below reads the
            // room for the current position each time.
            holder.conversationItem = this.conversations.get(position);
            holder.username = (TextView) convertView.findViewById(R.id.private_conversation_username);
            holder.content = (TextView) convertView.findViewById(R.id.msg_content);
            holder.lastUpdated = (TextView) convertView.findViewById(R.id.last_updated_date);
            holder.unreadCount = (TextView) convertView.findViewById(R.id.unread_count_bubble);
            holder.userIcon = (SimpleDraweeView) convertView.findViewById(R.id.profile_icon);

            convertView.setTag(holder);
        }
        else {
            // A recycled view brings its holder, whose widgets are then refilled for the new
            // position.
            holder = (ViewHolder) convertView.getTag();
        }

        // set on every bind so recycled views report their current position
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The room is looked up when the click happens, so the listener gets whatever room
                // is at that index at that moment.
                listener.onItemSelected(conversations.get(position));
            }
        });

        Room room = this.conversations.get(position);
        holder.username.setText(room.name);
        holder.content.setText(room.lastMsg);
        holder.lastUpdated.setText(room.getLastUpdatedRelativeTime());
        // Always shown as text, even when zero: a count of 0 shows "0" and the bubble is not
        // hidden.
        holder.unreadCount.setText(""+room.unreadCount);
        holder.userIcon.setImageURI(room.roomAvatarThumb);

        holder.username.setText(room.name);



        return convertView;
    }



    @Override
    public void onClick(View v) {
    }

    /**
     * The adapter passes the clicked Room, typed here as Object, so receivers cast it back.
     */
    public interface OnItemSelected {
        public void onItemSelected(Object item);
    }

    public void setOnItemSelected (OnItemSelected listener) {
        this.listener = listener;
    }




    /**
     * Holds a row's widgets so each bind can reuse them without searching the view tree again.
     */
    public class ViewHolder {
        Room conversationItem;

        TextView content;
        TextView username;
        TextView lastUpdated;
        TextView unreadCount;
        SimpleDraweeView userIcon;
    }


    /**
     * Asynchronous lookup of the other participant's profile, skipped when the room has no
     * counterpart id; results are written straight into the given views and cached.
     */
    private void setProfileIcon(Room room , final SimpleDraweeView profileIcon, final TextView profileName) {
        Log.i("PrivateConvAdapter", " --- " + room.getCounterPartUserId() );
        if(room.getCounterPartUserId() != null) {
            ProfileModel.get(room.getCounterPartUserId(), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Profile profile = dataSnapshot.getValue(Profile.class);
                    // A missing profile leaves the icon and name as they were.
                    if(profile != null) {
                        Log.i("ChatAdapter", "Profile: "+profile.avatar);
                        profileHashMap.put(profile.id, profile);
                        profileIcon.setImageURI(profile.avatar);
                        profileName.setText(profile.name);

                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Attaches a lasting listener at <push root>/<current user id>/chats/<room id>; it needs a
     * signed-in user, since getCurrentUser() is dereferenced directly.
     */
    private void setUnreadNotificationCount (final Room room, final TextView unreadCount) {
        DatabaseReference databaseReference = PushNotificationsHelper.getDbReference()
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("chats")
                .child(room.id);


        ValueEventListener valueEventListener = databaseReference
                .addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                PushNotificationsHelper.PushNotificationChat pushNotificationChat = dataSnapshot.getValue(PushNotificationsHelper.PushNotificationChat.class);
                // Three notification lines show the badge with "3"; no record or no lines hides it
                // with INVISIBLE, so it still takes up layout space.
                if(pushNotificationChat != null && pushNotificationChat.lines != null ) {
                        unreadCount.setVisibility(View.VISIBLE);
                        unreadCount.setText(""+pushNotificationChat.lines.size());
                } else {
                    unreadCount.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The reference and its listener are recorded with the tracker under the collaboration
        // activity's id, so they can be found later by that id.
        FirebaseListenerTracker.addListenerToMap(EachCollaborationActivity.ACTIVITY_ID, databaseReference, valueEventListener);
    }
}
