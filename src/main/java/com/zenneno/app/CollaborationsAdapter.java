/*
 * Renders CollaborationItem rows in one of three modes, chosen by each item's uiItemType, which
 * also serves as the RecyclerView view type. Invite rows show the description and wire accept,
 * reject and row clicks. List rows show a sub-message and an admin label when the current user
 * owns the project. Picker rows either take a click or, when additionalInfo is set, are
 * highlighted, show that text and ignore clicks. Every row type inflates the same layout. Every
 * click goes to one OnItemClickedListener, whose accept and reject methods only log unless a
 * subclass overrides them.
 */
package com.zenneno.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenneno.app.model.Profile;
import com.zenneno.app.model.ProjectData;

import java.util.ArrayList;

public class CollaborationsAdapter extends RecyclerView.Adapter<CollaborationsAdapter.ViewHolder> {


    private static final String TAG = "CollaborationsAdapter";
    /**
     * Kept by reference, not copied. Clicks look up the item by index in this list when they fire,
     * so later changes to the list change what a click reports.
     */
    private ArrayList<CollaborationItem> projectDetailsDataSet;
    private Context context;
    /**
     * Stays null until setOnItemClickedListener is called. Invite rows call it without a check, so
     * screens showing invites must set it first.
     */
    OnItemClickedListener onItemClickedListener = null;

    public CollaborationsAdapter(ArrayList<CollaborationItem> projectDetailsDataSet, Context context) {
        this.projectDetailsDataSet = projectDetailsDataSet;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.collaboration_list_item_layout, parent, false);
        // viewType is passed along, but ViewHolder looks up the same views for every type.
        ViewHolder holder = new ViewHolder(v, viewType);
        return holder;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (projectDetailsDataSet == null || position >= projectDetailsDataSet.size())
            return;

        final CollaborationItem collaborationitem = projectDetailsDataSet.get(position);
        if (collaborationitem == null)
            return;

        // The project title is set for every row type. A uiItemType other than 1, 2 or 3 binds
        // only this.
        holder.message.setText(collaborationitem.projectData.projectMeta.title);

        if (getItemViewType(position) == CollaborationItem.TYPE_INVITE) {
            holder.subMsg.setText(collaborationitem.projectData.projectMeta.description);
            holder.acceptButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // position is captured at bind time. If the list changes without a rebind, a
                    // tap reports whatever item now sits at that index.
                    onItemClickedListener.onAcceptButtonClicked(projectDetailsDataSet.get(position));
                }
            });
            holder.rejectButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    onItemClickedListener.onRejectButtonClicked(projectDetailsDataSet.get(position));

                }
            });
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickedListener.onItemClicked(projectDetailsDataSet.get(position));
                }
            });
        } else if(getItemViewType(position) == CollaborationItem.TYPE_LIST){
            holder.subMsg.setText(collaborationitem.projectData.projectSubMsg());
            // The admin label shows for projects whose owner is the current user, and only for them.
            if(Profile.isItMe(collaborationitem.projectData.projectMeta.owner)){
                holder.adminLabelView.setVisibility(View.VISIBLE);
            } else {
                // Holders are recycled, so the label must be hidden explicitly, or a row once
                // bound to an owned project would keep it.
                holder.adminLabelView.setVisibility(View.GONE);
            }
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("onClickListener : "+position);
                    if(onItemClickedListener!=null) {
                        onItemClickedListener.onItemClicked(projectDetailsDataSet.get(position));
                    }else{
                        System.out.println("onClickListener : it's null"+position);
                    }
                }
            });
        }else if(getItemViewType(position) == CollaborationItem.TYPE_PICKER){
            holder.subMsg.setText(collaborationitem.projectData.projectMeta.description);

            // For example, an item with additionalInfo set gets the highlighted background and the
            // info text, and its row click is removed, so it can never reach the listener.
            if(collaborationitem.additionalInfo!=null){
                Log.i(TAG," additionalInfo: "+ collaborationitem.projectData.projectMeta.title+", "+collaborationitem.additionalInfo);
                holder.itemView.setBackgroundResource(R.drawable.list_item_unread_background);
                holder.additionInfo.setVisibility(View.VISIBLE);
                holder.additionInfo.setText(collaborationitem.additionalInfo);
                // Clearing the listener matters for recycled holders, which may still carry one
                // from an earlier clickable binding.
                holder.layout.setOnClickListener(null);
            }else{
                Log.i(TAG," additionalInfo: "+ collaborationitem.projectData.projectMeta.title+", "+collaborationitem.additionalInfo);
                // Resource 0 removes any highlight a recycled holder kept from an unavailable
                // item.
                holder.itemView.setBackgroundResource(0);
                holder.additionInfo.setVisibility(View.GONE);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("onClickListener : "+position);
                        if(onItemClickedListener!=null) {
                            onItemClickedListener.onItemClicked(projectDetailsDataSet.get(position));
                        }else{
                            System.out.println("onClickListener : it's null"+position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return projectDetailsDataSet.size();
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener){
        System.out.println("setting onItemClick listner" + onItemClickedListener);
        this.onItemClickedListener = onItemClickedListener;
    }


    @Override
    public int getItemViewType(int position) {
        // The item's uiItemType doubles as the view type, so onBindViewHolder's branch follows
        // each item's own type.
        return projectDetailsDataSet.get(position).uiItemType ;
    }


    /**
     * Looks up every child view once, whatever the row type. Each bind branch touches only the
     * views its type uses.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView message, subMsg;
        RelativeLayout layout;
        ImageView icon;
        Button acceptButton;
        Button rejectButton;
        TextView additionInfo;
        View adminLabelView;

        public ViewHolder(View itemLayoutView, int viewType) {
            super(itemLayoutView);
            layout = (RelativeLayout) itemLayoutView.findViewById(R.id.invites_list_item_layout);
            message = (TextView) itemLayoutView.findViewById(R.id.message);
            icon = (ImageView) itemLayoutView.findViewById(R.id.profile_icon);
            subMsg = (TextView) itemLayoutView.findViewById(R.id.sub_msg);
            acceptButton = (Button) itemLayoutView.findViewById(R.id.invite_accept_button);
            rejectButton = (Button) itemLayoutView.findViewById(R.id.invite_reject_button);
            additionInfo = (TextView)itemLayoutView.findViewById(R.id.additional_info);

            adminLabelView = itemLayoutView.findViewById(R.id.project_admin_label);
        }
    }

    /**
     * An abstract class rather than an interface, so only onItemClicked must be implemented. This
     * is a different type from CommonListAdapter.OnItemClickedListener.
     */
    public static abstract class OnItemClickedListener{
        public abstract void onItemClicked(Object data);
        public void onAcceptButtonClicked(Object data){
            Log.i("CollaborationAdapter","onAcceptButtonClicked - Override this method to add functionality");
        }
        public void onRejectButtonClicked(Object data){
            Log.i("CollaborationAdapter","onRejectButtonClicked - Override this method to add functionality");
        }
    }

    /**
     * additionalInfo is left null by the constructor. Setting it afterwards turns a picker row
     * into a non-selectable, highlighted entry.
     */
    public static class CollaborationItem{
        public ProjectData projectData;
        public int uiItemType;
        public String additionalInfo;
        public static final int TYPE_INVITE = 1;
        public static final int TYPE_PICKER = 2;
        public static final int TYPE_LIST = 3;

        public CollaborationItem(int uiItemType, ProjectData projectData) {
            this.uiItemType = uiItemType;
            this.projectData = projectData;
        }

    }
}
