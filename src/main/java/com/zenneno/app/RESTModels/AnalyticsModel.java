/*
 * Sends app analytics to two backends at once. Each method logs a line, records the event in
 * Crashlytics Answers with its typed event class, then builds a Bundle with matching fields and
 * logs it to Firebase Analytics. The context set in the constructor is what
 * FirebaseAnalytics.getInstance receives on every call. Several methods override the
 * ViewModels.AnalyticsModel base.
 */
package com.zenneno.app.RESTModels;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsModel extends com.zenneno.app.ViewModels.AnalyticsModel {
    private static final String TAG = com.zenneno.app.RESTModels.AnalyticsModel.class.getName();

    /**
     * Stores the context in the base class through setContext; getContext later supplies it to
     * Firebase.
     */
    public AnalyticsModel(Context context) {
        super();
        setContext(context);
    }

    @Override
    public void logSignupEvent(String userId, String name, String city, String method) {
        Log.i(TAG, "Logging event - signup");
        // Success is reported as true on every call, so calling this method by itself marks a
        // completed sign-up in Answers.
        Answers.getInstance().logSignUp(new SignUpEvent()
                .putMethod(method)
                .putSuccess(true)
                .putCustomAttribute("City", city));

        Bundle bundle = new Bundle();
        bundle.putString("City", city);
        bundle.putString("userId", userId);
        bundle.putString("name", name);
        // Firebase receives the sign-in method under the key type, while Answers gets it through
        // putMethod.
        bundle.putString("type", method);
        FirebaseAnalytics.getInstance(getContext()).logEvent("signup", bundle);
    }

    /**
     * Follows the same two-backend pattern as sign-up, without the city, and again reports success
     * as true unconditionally.
     */
    public void logLoginEvent(String userId, String name, String method) {
        Log.i(TAG, "Logging event - login");
        Answers.getInstance().logLogin(new LoginEvent()
                .putMethod(method)
                .putSuccess(true));
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("name", name);
        bundle.putString("type", method);
        FirebaseAnalytics.getInstance(getContext()).logEvent("login", bundle);
    }


    @Override
    public void logProfileViewEvent(String userId, String title) {
        Log.i(TAG, "Logging event - ProfileView");
        // Answers records a content view with the fixed type ProfileView, the user id as the
        // content id and the title as the name; Firebase gets the title under the key name.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(title)
                .putContentType("ProfileView")
                .putContentId(userId));

        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("name", title);
        FirebaseAnalytics.getInstance(getContext()).logEvent("profile_view", bundle);
    }

    public void logSearchQueryEvent(String query) {
        Log.i(TAG, "Logging event - Search Query");
        Answers.getInstance().logSearch(new SearchEvent()
                .putQuery(query)
                .putCustomAttribute("TYPE", "query")
        );

        Bundle bundle = new Bundle();
        // The Firebase TYPE parameter carries the query text itself, whereas the Answers TYPE
        // attribute is the fixed string query.
        bundle.putString("TYPE", query);
        FirebaseAnalytics.getInstance(getContext()).logEvent("search_query", bundle);
    }

    /**
     * Identical to logSearchQueryEvent, including the Answers attribute, except that Firebase logs
     * it as search_professions.
     */
    public void logSearchProfessionsEvent(String query) {
        Log.i(TAG, "Logging event - Search Professions");
        Answers.getInstance().logSearch(new SearchEvent()
                .putQuery(query)
                .putCustomAttribute("TYPE", "query")
        );

        Bundle bundle = new Bundle();
        bundle.putString("TYPE", query);
        FirebaseAnalytics.getInstance(getContext()).logEvent("search_professions", bundle);
    }

    @Override
    public void logInviteEvent(String invitedVia) {
        Log.i(TAG, "Logging event - invite");
        Answers.getInstance().logInvite(new InviteEvent()
                .putMethod(invitedVia)
        );

        Bundle bundle = new Bundle();
        bundle.putString("invitedVia", invitedVia);
        FirebaseAnalytics.getInstance(getContext()).logEvent("invite", bundle);
    }

    public void logPortfolioViewEvent(String id, String name, String sharedBy) {
        Log.i(TAG, "Logging event - PortfolioView");
        // Both backends use the same custom event name, PortfolioContentView, and the same three
        // attribute keys.
        Answers.getInstance().logCustom(new CustomEvent("PortfolioContentView")
                .putCustomAttribute("id", id)
                .putCustomAttribute("name", name)
                .putCustomAttribute("SharedBy", sharedBy)
        );
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        bundle.putString("SharedBy", sharedBy);
        FirebaseAnalytics.getInstance(getContext()).logEvent("PortfolioContentView", bundle);
    }

    /**
     * Unlike the other methods, this one writes no Log line before sending. Both backends use the
     * keys user_id and username.
     */
    public void logUploadToPortfolio(String userId, String userName) {
        Answers.getInstance().logCustom(new CustomEvent("PortfolioContentUpload")
                .putCustomAttribute("user_id", userId)
                .putCustomAttribute("username", userName)

        );

        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("username", userName);
        FirebaseAnalytics.getInstance(getContext()).logEvent("PortfolioContentUpload", bundle);
    }
}
