/*
 * Base class for RecyclerView adapters whose rows use common_list_layout. It inflates the rows and
 * holds the context and a click listener. Subclasses must provide onBindViewHolder and
 * getItemCount, and can fill a row through either bindView helper. The listener is stored in a
 * package-visible field, and firing it is left to subclasses.
 */
package com.zenneno.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public abstract class CommonListAdapter extends RecyclerView.Adapter<CommonListAdapter.ViewHolder> {

    private Context context;
    /**
     * Package-visible so subclasses in this package can invoke it from their bind code. It is null
     * until set.
     */
    OnItemClickedListener onItemClickedListener = null;

    public Context getContext() {
        return context;
    }

    public CommonListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public CommonListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.common_list_layout, parent, false);
        CommonListAdapter.ViewHolder holder = new CommonListAdapter.ViewHolder(v,viewType);
        return holder;

    }

    @Override
    public abstract void onBindViewHolder(final CommonListAdapter.ViewHolder holder, final int position);

    /**
     * Picks the unread or read background from isRead. The icon changes only when imageUri is
     * non-null, so a recycled row bound with null keeps its previous image. Text colours are left
     * unchanged.
     */
    public void bindView(CommonListAdapter.ViewHolder holder, String message, String subMsg,String imageUri,boolean isRead) {
        System.out.println("bindView :");
        holder.message.setText(message);
        holder.subMsg.setText(subMsg);
        if(!isRead) {
            holder.itemView.setBackgroundResource(R.drawable.list_item_unread_background);
        }else{
            holder.itemView.setBackgroundResource(R.drawable.list_item_read_background);
        }

        if(imageUri!=null){
            holder.icon.setImageURI(imageUri);
        }
    }

    /**
     * Unlike the URI overload, this always sets the icon and forces grey text. A holder later
     * rebound through the URI overload therefore keeps the grey colour.
     */
    public void bindView(CommonListAdapter.ViewHolder holder, String message, String subMsg, int imageResource, boolean isRead) {
        System.out.println("bindView :");
        holder.message.setText(message);
        holder.subMsg.setText(subMsg);
        holder.icon.setImageResource(imageResource);
        holder.message.setTextColor(getContext().getResources().getColor(R.color.crafterTextGrey));
        holder.subMsg.setTextColor(getContext().getResources().getColor(R.color.crafterTextGrey));
        if(!isRead) {
            holder.itemView.setBackgroundResource(R.drawable.list_item_unread_background);
        }else{
            holder.itemView.setBackgroundResource(R.drawable.list_item_read_background);
        }
    }

    @Override
    public abstract int getItemCount();

    /**
     * Holds every optional control of the shared layout (remove button, rating bar, checkbox), so
     * subclasses can show whichever ones their rows use.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView message, subMsg;
        RelativeLayout layout;
        SimpleDraweeView icon;
        ImageButton extraButton;
        RatingBar ratingbar;
        CheckBox mCheckBox;

        public ViewHolder(View itemLayoutView, int viewType) {
            super(itemLayoutView);
            layout = (RelativeLayout) itemLayoutView.findViewById(R.id.common_list_item_layout);
            message = (TextView) itemLayoutView.findViewById(R.id.message);
            icon = (SimpleDraweeView) itemLayoutView.findViewById(R.id.profile_icon);
            subMsg = (TextView) itemLayoutView.findViewById(R.id.sub_msg);
            extraButton = (ImageButton)itemLayoutView.findViewById(R.id.remove_button);
            ratingbar = (RatingBar) itemLayoutView.findViewById(R.id.profile_rating_bar);
            mCheckBox = (CheckBox) itemLayoutView.findViewById(R.id.profile_select_checkbox);
        }
    }

    /**
     * The data argument is whatever object the subclass passes when a row is clicked. Receivers
     * cast it themselves.
     */
    public interface OnItemClickedListener{
        public void onItemClicked(Object data);
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener){
        System.out.println("setting onItemClick listner" + onItemClickedListener);
        this.onItemClickedListener = onItemClickedListener;
    }

    public void setIcon(String s) {

    }
}
