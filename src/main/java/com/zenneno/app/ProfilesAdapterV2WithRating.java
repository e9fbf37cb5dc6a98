/*
 * Extends ProfilesAdapterV2 with ratings. Each row except the signed-in user's swaps its subtitle
 * for a rating bar showing the profile's rating; the owner's row reads "Owner". Tapping the bar
 * sends the profile and the bar's rating, cut to an int, to the listener set through
 * setOnRatingClickedListener.
 */
package com.zenneno.app;

import android.content.Context;
import android.view.View;

import com.zenneno.app.model.Profile;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class ProfilesAdapterV2WithRating extends ProfilesAdapterV2 {

    public interface OnRatingsClickedListener{
        void onClick(Profile profile, int rating);
    }

    OnRatingsClickedListener listener;

    public ProfilesAdapterV2WithRating(ArrayList<Profile> myDataset, Context context) {
        super(myDataset, context);
    }

    @Override
    public void bindView(final ViewHolder holder, String title, String subTitle, String imageUrl, boolean imageSquare, final Profile profile) {

        // Ownership compares the profile id with the Firebase user's uid, so a user must be signed
        // in.
        if (isOwner(profile)){
            subTitle = "Owner";
        } else {
            holder.subMsg.setVisibility(View.GONE);
            holder.ratingbar.setVisibility(View.VISIBLE);
            holder.ratingbar.setRating(profile.rating);
            holder.ratingbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        // The float rating is truncated, e.g. 3.5 is reported as 3.
                        listener.onClick(profile, (int)holder.ratingbar.getRating());
                    }
                }
            });
        }

        // Called last so the changed subtitle is what CommonListAdapter draws.
        super.bindView(holder, title, subTitle, imageUrl, imageSquare);
    }

    public void setOnRatingClickedListener(OnRatingsClickedListener listener){

        this.listener = listener;

    }
    private boolean isOwner(String userId) {
        return userId.equals(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    private boolean isOwner(Profile profile){
        return isOwner(profile.id);
    }
}
