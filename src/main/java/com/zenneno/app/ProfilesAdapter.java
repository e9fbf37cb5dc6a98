/*
 * Shows ProfileDetails rows through CommonListAdapter's bindView: full name as title, the about
 * text and the profile image. A tapped row hands its item to the registered click listener. The
 * caller's list is kept as given and read directly for both the count and binding.
 */
package com.zenneno.app;

import android.content.Context;
import android.view.View;

import com.zenneno.app.profiledata.ProfileDetails;

import java.util.ArrayList;

public class ProfilesAdapter extends CommonListAdapter{
    private ArrayList<ProfileDetails> myProfilesDataset;

    public ProfilesAdapter(ArrayList<ProfileDetails> myDataset, Context context) {
        super(context);
        myProfilesDataset = myDataset;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Positions past the end and null entries skip binding, so the recycled row keeps whatever
        // it showed last.
        if (myProfilesDataset != null && position < myProfilesDataset.size()) {
            ProfileDetails profileDetailsItem = myProfilesDataset.get(position);
            if (profileDetailsItem != null) {
                bindView(holder, profileDetailsItem.full_name, profileDetailsItem.about, profileDetailsItem.profile_img, true);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(ProfilesAdapter.this.onItemClickedListener!=null){
                            // The item is read by the captured position at click time, so it is
                            // whatever sits at that index when the tap happens.
                            ProfilesAdapter.this.onItemClickedListener.onItemClicked(myProfilesDataset.get(position));
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        super.setOnItemClickedListener(onItemClickedListener);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return myProfilesDataset.size();
    }
}
