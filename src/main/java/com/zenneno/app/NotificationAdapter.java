/*
 * List adapter over UserNotification rows, built on CommonListAdapter, which supplies the
 * ViewHolder, the base bindView, the context and the item click listener. Rows come from the list
 * given to the first constructor. Project-related types show the ic_notifications drawable and,
 * once marked done, are greyed out and no longer clickable; other types show the notification's
 * thumb and stay clickable. A click passes the UserNotification at the bound position to
 * onItemClickedListener.
 */
package com.zenneno.app;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.zenneno.app.model.UserNotification;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class NotificationAdapter extends CommonListAdapter {
    public static final String TAG = NotificationAdapter.class.getSimpleName();
    private ArrayList<UserNotification> myNotificationsDataset;
    private LinkedHashMap<String, UserNotification> notificationsMap;

    /**
     * Integer codes for notification kinds; rows in this adapter are told apart by their string
     * type instead.
     */
    public static final int TYPE_PROJECT_INVITE = 1;
    public static final int TYPE_PROJECT_INVITE_RESPONSE = 2;
    public static final int TYPE_PROJECT_DOC_CREATED = 3;
    public static final int TYPE_FEED_LIKE = 4;
    public static final int TYPE_PROFILE_FOLLOW = 5;

    public NotificationAdapter(ArrayList<UserNotification> myNotificationsDataset, Context context) {
        super(context);
        this.myNotificationsDataset = myNotificationsDataset;
    }

    /**
     * This constructor stores only the map. The list stays null, so the adapter has no rows.
     */
    public NotificationAdapter(LinkedHashMap notificationsMap, Context context) {
        super(context);
        this.notificationsMap = notificationsMap;
        Log.i("NotificationsFragmentV2","Adapter-constructor");
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Skips a null list or a position past its end instead of throwing.
        if(myNotificationsDataset == null || position >= myNotificationsDataset.size()){
            return;
        }
        UserNotification model = myNotificationsDataset.get(position);
        Log.i("NotificationsFragmentV2","onBindViewHolder "+model.toString());
        if (model != null) {
            // These six project-related types use the fixed notifications icon; every other type
            // uses the row's own thumb.
            if (model.type.equals("project_invite") ||
                    model.type.equals("project_doc_created") ||
                    model.type.equals("project_invite_response") ||
                    model.type.equals("user_left_from_project") ||
                    model.type.equals("user_remove_from_project") ||
                    model.type.equals("project_deleted")) {
                if (model.done) {
                    Log.i(TAG, "SendBirdNotification done");
                    // The done overload below clears the row's click listener; this matters
                    // because recycled holders may still carry one from an earlier row that was
                    // not done.
                    bindView(holder, model.message, model.getRelativeCreatedAt(), R.drawable.ic_notifications, model.isRead, model.done);
                } else {
                    Log.i(TAG, "SendBirdNotification not done");
                    bindView(holder, model.message, model.getRelativeCreatedAt(), R.drawable.ic_notifications, model.isRead);
                    // Only rows not yet done get a click listener.
                    addOnClickListener(holder, position);
                }
            }else{
                bindView(holder, model.message, model.getRelativeCreatedAt(), model.thumb, model.isRead);
                addOnClickListener(holder, position);
            }
        }
    }

    /**
     * The position is captured at bind time, and the click reads the list at that index when it
     * fires.
     */
    private void addOnClickListener(ViewHolder holder, final int position){
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("onClickListener : "+position);
                if(onItemClickedListener != null) {
                    onItemClickedListener.onItemClicked(myNotificationsDataset.get(position));
                }else{
                    System.out.println("onClickListener : it's null"+position);
                }
            }
        });
    }

    /**
     * Does nothing when done is false. Done rows are bound as read, and both text colours are set
     * after the base bind so the grey overrides whatever it applied.
     */
    public void bindView(ViewHolder viewHolder, String message, String time, int icon, boolean isRead, boolean done){
        if(done){
            viewHolder.layout.setOnClickListener(null);
            bindView(viewHolder, message, time, icon, true);
            viewHolder.message.setTextColor(getContext().getResources().getColor(R.color.crafterContentGrey));
            viewHolder.subMsg.setTextColor(getContext().getResources().getColor(R.color.crafterContentGrey));
        }
    }

    @Override
    public int getItemCount() {
        return myNotificationsDataset == null ? 0 : myNotificationsDataset.size();
    }
}
