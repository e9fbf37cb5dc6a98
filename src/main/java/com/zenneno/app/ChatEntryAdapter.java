/*
 * Draws ChatMessage rows from a list it shares with its owner, picking one layout for the
 * signed-in user's own messages and another for everyone else's. Each row shows the text, the
 * sender name with relative time, and an avatar. Avatars come from ProfileModel and are cached by
 * user id in profileHashMap, so later rows for a known user reuse the stored URL without a lookup.
 */
package com.zenneno.app;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenneno.app.firebaseModels.ProfileModel;
import com.zenneno.app.model.ChatMessage;
import com.zenneno.app.model.Profile;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatEntryAdapter extends ArrayAdapter{

    private ArrayList items;
    private LayoutInflater inflater;
    private Context context;

    private HashMap<String, Profile> profileHashMap = new HashMap<String, Profile>();


    public ChatEntryAdapter(Context context, ArrayList items) {
        // Resource 0 is passed because getView inflates its own layouts; keeping the owner's list
        // means notifyDataSetChanged sees its appends.
        super(context,0, items);
        this.context=context;
        this.items = items;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused for messages: the layout depends on the sender, so a new row
        // is inflated each time.
        View row = convertView;
        ChatMessage chatMsg = (ChatMessage)items.get(position);
        if (chatMsg != null) {
            String userId = chatMsg.userId;
            // Compares against the current user's uid; a match uses the left-entry layout.
            if(userId.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                row = inflater.inflate(R.layout.chat_list_item_left_entry, null);
            }else{
                row = inflater.inflate(R.layout.chat_list_item_entry, null);
            }
            TextView message = (TextView)row.findViewById(R.id.message);
            TextView time = (TextView)row.findViewById(R.id.time);
            SimpleDraweeView icon = (SimpleDraweeView)row.findViewById(R.id.profile_icon);

            setProfileIcon(chatMsg, icon);
            message.setText(chatMsg.text);
            // Produces a label such as "name, relative time" from the message's own stored name.
            time.setText(chatMsg.name+ ", " + chatMsg.getRelativeTime());

        }

        return row;
    }

    /**
     * On a cache miss, fetches the profile, caches it under profile.id and sets the image on the
     * icon captured for this row; a null profile leaves the icon unset. On a hit, sets the cached
     * avatar at once.
     */
    private void setProfileIcon(final ChatMessage chatMsg, final SimpleDraweeView icon){
        Log.i("ChatAdapter", chatMsg.userId);
        if(!profileHashMap.containsKey(chatMsg.userId)){
            ProfileModel.get(chatMsg.userId, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    Profile profile = snapshot.getValue(Profile.class);
                    if(profile!=null){
                        Log.i("ChatAdapter", "Profile: " +profile.avatar);
                        profileHashMap.put(profile.id, profile);
                        icon.setImageURI(profile.avatar);
                    }

                }

                @Override
                public void onCancelled(DatabaseError e) {

                }
            });
        } else{
            String url = profileHashMap.get(chatMsg.userId).avatar;
            icon.setImageURI(url);
        }

    }



}
