/*
 * Extends ProfilesAdapterV2 with a switchable multi-select mode. In that mode, each row except the
 * signed-in user's shows a checkbox that mirrors whether its profile is in selectedProfiles. A tap
 * on such a row toggles the box instead of reporting the item. Checkbox changes add the profile to
 * the selection or remove it. toggleMultiSelect switches the mode and rebinds all rows, and
 * getSelectedProfiles returns the live list rather than a copy.
 */
package com.zenneno.app;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.zenneno.app.model.Profile;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class ProfilesAdapterV2withMultiSelect extends ProfilesAdapterV2 {

    private static final String TAG = ProfilesAdapterV2withMultiSelect.class.getCanonicalName();

    ProfilesAdapterV2WithRating.OnRatingsClickedListener listener;

    /**
     * Membership uses Profile.equals. Switching the mode off does not clear the selection.
     */
    ArrayList<Profile> selectedProfiles;
    boolean multiSelectEnabled;

    public ProfilesAdapterV2withMultiSelect(ArrayList<Profile> myDataset, Context context) {
        super(myDataset, context);
        selectedProfiles = new ArrayList<>();
        multiSelectEnabled = false;
    }

    @Override
    public void bindView(final ViewHolder holder, String title, String subTitle, String imageUrl, boolean imageSquare, final Profile profile) {

        // The signed-in user's row shows its texts but no checkbox.
        if (isOwner(profile)){
            holder.mCheckBox.setVisibility(View.GONE);
            super.bindView(holder, title, subTitle, imageUrl, imageSquare);
            return;
        }

        if (multiSelectEnabled) {

            holder.mCheckBox.setVisibility(View.VISIBLE);
            // The checkbox shows whether this profile is selected; the old listener goes first.
            holder.mCheckBox.setOnCheckedChangeListener(null);
            holder.mCheckBox.setChecked(selectedProfiles.contains(profile));
            holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // The change listener fires only on a real change, and the box starts from
                        // contains, so checking adds a profile that is absent and unchecking
                        // removes it.
                        selectedProfiles.add(profile);
                    } else {
                        selectedProfiles.remove(profile);
                    }
                }
            });
        }
        super.bindView(holder, title, subTitle, imageUrl, imageSquare);
    }

    @Override
    protected void setupOnItemClickedListener(final ViewHolder holder, int position) {
        if(multiSelectEnabled) {
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "onItemClicked()");
                    // The toggle needs a registered item listener; without one a tap does nothing.
                    // Toggling fires the checkbox listener, which updates the selection.
                    if (ProfilesAdapterV2withMultiSelect.this.onItemClickedListener != null) {
                        // In multi-select mode a click toggles the checkbox instead of opening the item
                        boolean checked = holder.mCheckBox.isChecked();
                        holder.mCheckBox.setChecked(!checked);
                    }
                }
            });
        } else {
            // In single-select mode a tap reports the item as usual.
            super.setupOnItemClickedListener(holder, position);
        }
    }

    private boolean isOwner(String userId) {
        return userId.equals(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    private boolean isOwner(Profile profile){
        return isOwner(profile.id);
    }

    public ArrayList<Profile> getSelectedProfiles(){
        return selectedProfiles;
    }

    public void toggleMultiSelect(boolean enabled){
        multiSelectEnabled = enabled;
        // Every row must be rebound because both bindView and the click setup read the flag only
        // at bind time.
        notifyDataSetChanged();
    }
}
