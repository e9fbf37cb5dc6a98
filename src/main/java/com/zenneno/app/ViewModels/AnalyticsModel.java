/*
 * Abstract analytics model declaring signup, invite and profile-view event logging. getInstance
 * builds a new REST-backed AnalyticsModel for the given Context on every call.
 */
package com.zenneno.app.ViewModels;

import android.content.Context;

public abstract class AnalyticsModel extends BaseViewModel {
    /**
     * The declared return type is the REST class of the same simple name, so callers get that
     * class's API directly.
     */
    public static com.zenneno.app.RESTModels.AnalyticsModel getInstance(Context context){
        return new com.zenneno.app.RESTModels.AnalyticsModel(context);
    }

    public abstract void logSignupEvent(String userId, String name, String city, String method);
    public abstract void logInviteEvent(String invitedVia);
    public abstract void logProfileViewEvent(String userId, String title);
}
