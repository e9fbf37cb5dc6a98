/*
 * Shows ProfessionItem rows, each a label and a checkbox, and keeps every item's isChecked flag
 * equal to its checkbox. A tap on the row flips both the box and the item, then reports the item
 * to the fragment's listener. A tap on the box itself only updates the item and notifies no one.
 * Because rows are recycled, each bind restores the box from the item before attaching a new
 * change listener.
 */
package com.zenneno.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenneno.app.util.TypefaceUtil;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ProfessionItem} and makes a call to the
 * specified {@link FilterProfessionFragment.OnListFragmentInteractionListener}.
 */
public class ProfessionListAdapter extends RecyclerView.Adapter<ProfessionListAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list is stored as given, not copied, so later changes to it show once the
     * adapter is notified.
     */
    private final List<ProfessionItem> mValues;

    private final FilterProfessionFragment.OnListFragmentInteractionListener mListener;

    public ProfessionListAdapter(List<ProfessionItem> items, FilterProfessionFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_profession, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The click and checkbox listeners below read holder.mItem, so it must point at this
        // position's item before they can fire.
        holder.mItem = mValues.get(position);
        holder.mLabelView.setText(mValues.get(position).content);

        TypefaceUtil.applyRobotoFont(holder.mLabelView, CrafterApplication.getContext());
        // The checkbox shows the item's state; the old listener goes first, so this sets nothing.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setChecked(holder.mItem.isChecked);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = holder.mCheckBox.isChecked();
                holder.mCheckBox.setChecked(!isChecked);
                holder.mItem.isChecked = !isChecked;
                // With no listener, a tap only toggles the state.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });

        // Installed after the box is restored, so that restore can't trigger it. From here on, a
        // user toggle of the box writes straight into the bound item.
        holder.mCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                holder.mItem.isChecked = b;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the row's label and checkbox lookups; mItem is whichever item was bound last and
     * changes on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mLabelView;
        public final CheckBox mCheckBox;

        public ProfessionItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mLabelView = (TextView) view.findViewById(R.id.profession_item_text);
            mCheckBox = (CheckBox) view.findViewById(R.id.profession_checkbox);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mCheckBox.getText() + "'";
        }
    }
}
