package com.zenneno.app.ViewModels;

import android.content.Context;

import com.zenneno.app.model.Profile;

import java.util.ArrayList;

public abstract class ProfileModel extends BaseViewModel {

    /**
     * Profile callbacks. The onError methods carry no detail, so callers only learn that the call
     * failed.
     */
    public interface OnProfileDataReceived {
        void onProfileDataReceived(Profile profile);
    }
    public interface OnProfileUpdated {
        void onProfileUpdated();
        void onError();
    }

    public interface OnProfileCreatedListener {
        void onProfileCreated();
        void onError();
    }

    /**
     * Each call builds a new REST-backed instance, returned as the concrete REST type.
     */
    public static com.zenneno.app.RESTModels.ProfileModel getInstance(Context context){
        return new com.zenneno.app.RESTModels.ProfileModel(context);
    }

    public abstract void getProfile(String userId, OnProfileDataReceived listener);
    public abstract void updateProfile(Profile profile, OnProfileUpdated listener);
    public abstract void createNewProfile(Profile profile, OnResponseReceivedListener listener);
    public abstract void getProjectCount(String userId, OnResponseReceivedListener listener);
    /**
     * One search overload takes free text and the other takes a raw ArrayList of professions, whose
     * element type is not checked.
     */
    public abstract void search(String searchText, OnResponseReceivedListener listener);
    public abstract void search(ArrayList professions, OnResponseReceivedListener listener);
    public abstract void rateAndReview(String projectId, String userId, int rating, String review, OnResponseReceivedListener listener);
    public abstract void getReferralCode(String userId, OnResponseReceivedListener listener);
    public abstract void sendFCMRegistrationToken(String userId, String deviceId, String token, OnResponseReceivedListener listener);
    /**
     * This avatar upload takes the image's file path or content URI. The upload below takes the raw
     * image bytes.
     */
    public abstract void uploadAvatarV2(String filePath, String userId, OnResponseReceivedListener listener);
    /**
     * followersOrFollowing chooses which list is requested: true for the followers, false for the
     * followed.
     */
    public abstract void getFollowersOrFollowing(String userId, boolean followersOrFollowing, OnResponseReceivedListener listener);
    public abstract void follow(String userId, boolean isFollow, OnResponseReceivedListener listener);
    public abstract void uploadAvatar(byte[] imageBytes, String userId, OnResponseReceivedListener listener);
}
