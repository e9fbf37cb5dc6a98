/*
 * Robolectric tests follow a new user from the launcher through sign-in and the profile form to
 * the home screen, and check what reaches BackendServer. setUp signs out of FirebaseAuth before
 * starting the app, so every test begins signed out. started() takes intents off the application's
 * one queue of started screens, so tests must consume them in the order the app started them.
 * fillForm builds the form from such an intent and fills every field, consuming the place picker's
 * intent along the way. deviceTokens reads the server's token store by reflection so push
 * registration can be checked.
 */
package com.zenneno.app.signupOrLogin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenneno.app.ChipsCompletionView;
import com.zenneno.app.HomeActivity;
import com.zenneno.app.NotificationsFragmentV2;
import com.zenneno.app.R;
import com.zenneno.app.RESTModels.ProfileModel;
import com.zenneno.app.artistProfileFeature.PortfolioRules;
import com.zenneno.app.model.Profile;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import fr.ganfra.materialspinner.MaterialSpinner;
import placepicker.PlacePickerActivity;
import server.BackendServer;

import static com.zenneno.app.TestSupport.await;
import static com.zenneno.app.TestSupport.grantAsked;
import static com.zenneno.app.TestSupport.signIn;
import static com.zenneno.app.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class StartTest {

    private Application app;

    @Before
    public void setUp() {
        // Done before startApp, so the app starts with no signed-in user.
        FirebaseAuth.getInstance().signOut();
        app = startApp();
    }

    /** The next screen the app started (the started screens form one queue for the app). */
    private Intent started() {
        Intent[] intent = new Intent[1];
        // The assignment inside the lambda keeps the intent; polling goes on until the app has
        // started some screen, and each call removes one intent.
        await(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return intent[0];
    }

    private void signInThroughLauncher(String email, String name) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launch intent must resolve to the onboarding screen.
        assertEquals(OnBoardingActivity.class.getName(), launcher.getComponent().getClassName());
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, launcher).setup().get();
        // Starting signed out must not send the user anywhere on its own.
        assertNull(shadowOf(app).peekNextStartedActivity());
        ((EditText) onBoarding.findViewById(R.id.email_edit_text)).setText(email);
        ((EditText) onBoarding.findViewById(R.id.name_edit_text)).setText(name);
        onBoarding.findViewById(R.id.google_sign_in_button).performClick();
    }

    /** The push tokens the backend replacement holds for the user, by device id. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> deviceTokens(String uid) {
        try {
            Field running = BackendServer.class.getDeclaredField("running");
            running.setAccessible(true);
            Field store = BackendServer.class.getDeclaredField("store");
            store.setAccessible(true);
            Object tokens = store.get(running.get(null));
            Field byUser = tokens.getClass().getDeclaredField("deviceTokens");
            byUser.setAccessible(true);
            Map<String, String> own = ((Map<String, Map<String, String>>) byUser.get(tokens)).get(uid);
            // A user with no tokens yet gives an empty map, so callers get null from get() and a
            // wait keeps polling rather than failing.
            return own == null ? new HashMap<>() : own;
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an assertion failure, so callers need not handle checked
            // exceptions.
            throw new AssertionError(e);
        }
    }

    /** The profile form with the server's lists loaded and every field filled in as a user would. */
    private CreateProfileActivityV2 fillForm(Intent intent, String height) {
        CreateProfileActivityV2 form = Robolectric.buildActivity(CreateProfileActivityV2.class, intent).setup().get();
        MaterialSpinner professions = form.findViewById(R.id.spinner);
        ChipsCompletionView languages = form.findViewById(R.id.languages_chips_auto_complete);
        // Both adapters are set only after the server's profession and language lists arrive.
        await(() -> professions.getAdapter() != null && languages.getAdapter() != null);

        form.findViewById(R.id.location_edit_text).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // The picker intent also sits in the application's queue; this assertEquals consumes it so
        // the next started() sees the screen after the form.
        assertEquals(pick, started());
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, pick).setup().get();
        ViewGroup pickerScreen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) pickerScreen.getChildAt(0)).setText("Chennai, Tamil Nadu, India");
        pickerScreen.getChildAt(1).performClick();
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The picked place must show in the form's location field.
        assertEquals("Chennai, Tamil Nadu, India", ((TextView) form.findViewById(R.id.location_edit_text)).getText().toString());

        ((EditText) form.findViewById(R.id.date_of_birth_edittext)).setText("1990-05-01");
        ((EditText) form.findViewById(R.id.height_edittext)).setText(height);
        languages.addObject("English");
        // Waits for the chip to be added before the form is returned.
        await(() -> languages.getObjects().size() == 1);
        professions.setSelection(17);
        ((EditText) form.findViewById(R.id.about_you_edit_text)).setText("Playback singer");
        return form;
    }

    @Test
    public void aNewAccountCreatesItsProfileAndOpensHomeWithItsTabs() {
        // nanoTime in the address makes every run sign up a new account.
        signInThroughLauncher("devi" + System.nanoTime() + "@example.com", "Devi");
        Intent toForm = started();
        assertEquals(CreateProfileActivityV2.class.getName(), toForm.getComponent().getClassName());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The form gets the signed-in user's id in the userId extra and the profile so far in
        // profileData.
        assertEquals(uid, toForm.getStringExtra("userId"));
        // Token registration runs after sign-in, so the test waits until the server holds this
        // device's current token under the user.
        await(() -> FirebaseInstanceId.getInstance().getToken().equals(deviceTokens(uid).get(FirebaseInstanceId.getInstance().getId())));
        assertEquals("Devi", Profile.newInstance(toForm.getStringExtra("profileData")).name);

        CreateProfileActivityV2 form = fillForm(toForm, "120");
        // every profession offered has its portfolio media
        MaterialSpinner professions = form.findViewById(R.id.spinner);
        // Starts at 1, so index 0 of the adapter is skipped.
        for (int i = 1; i < professions.getAdapter().getCount(); i++) {
            assertNotNull(PortfolioRules.getAllowedShareTypesForProfession((String) professions.getAdapter().getItem(i)));
        }
        form.findViewById(R.id.next_button).performClick();
        assertNull(shadowOf(app).peekNextStartedActivity());
        // A height of 120 fails the range check, so no screen is started and the error names the
        // bounds; 170 then passes.
        assertEquals("Height must be between 130 to 200 cms",
                ((TextInputLayout) form.findViewById(R.id.input_layout_height)).getError().toString());
        // Lets queued main-thread work from the refused attempt run before the field is changed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.height_edittext)).setText("170");
        form.findViewById(R.id.next_button).performClick();
        Intent home = started();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        Profile[] stored = new Profile[1];
        // Unlike fetch() in the settings tests, this waits on a non-null profile, since the
        // profile must exist here.
        new ProfileModel(app).getProfile(uid, profile -> stored[0] = profile);
        await(() -> stored[0] != null);
        assertEquals("Devi", stored[0].name);
        assertEquals("Singer", stored[0].profession);

        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        TabLayout tabs = homeActivity.findViewById(R.id.home_tab_layout);
        // Home must show four tabs with Feed first.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Feed", tabs.getTabAt(0).getText().toString());
        // a new account's notifications tab shows its empty state, in words
        for (android.support.v4.app.Fragment tab : homeActivity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof NotificationsFragmentV2) {
                ViewGroup empty = tab.getView().findViewById(R.id.no_notifications_layout);
                await(empty::isShown);
                // Child 1 of the empty-state layout is the text that must read as shown.
                assertEquals("No notifications yet", ((TextView) empty.getChildAt(1)).getText().toString());
            }
        }
    }

    @Test
    public void aReturningAccountGoesStraightHome() {
        signInThroughLauncher("esha" + System.nanoTime() + "@example.com", "Esha");
        CreateProfileActivityV2 form = fillForm(started(), "160");
        form.findViewById(R.id.next_button).performClick();
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());

        // A second launch with the same user still signed in must go straight to Home, without the
        // form.
        Robolectric.buildActivity(OnBoardingActivity.class).setup();
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void theFormsPickersAnswerTheirOwnFields() {
        signInThroughLauncher("gita" + System.nanoTime() + "@example.com", "Gita");
        CreateProfileActivityV2 form = Robolectric.buildActivity(CreateProfileActivityV2.class, started()).setup().get();
        // a referral code given before any place is picked leaves the location alone
        ((CheckBox) form.findViewById(R.id.referral_checkbox)).setChecked(true);
        // Checking the box starts a screen for result; its answer carries the code in the
        // referralCode extra.
        Intent referral = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(referral, Activity.RESULT_OK, new Intent().putExtra("referralCode", "AB12CDZ"));
        // Only a referral code came back, so the location field must stay empty.
        assertEquals("", ((TextView) form.findViewById(R.id.location_edit_text)).getText().toString());

        // the gallery asks for storage alone and opens once it is granted
        form.findViewById(R.id.artist_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_layout).performClick();
        grantAsked(form, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        // content with no file path is taken
        Uri picked = Uri.parse("content://photos/picked/1");
        // A cursor with one row, because moveToFirst succeeds, and no columns, because every
        // column index is -1, so no file path can be read from it.
        shadowOf(app.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return -1;
            }

            @Override
            public void close() {
            }
        });
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The image view must still be shown after the pick is handled.
        assertTrue(form.findViewById(R.id.artist_image).isShown());
    }
}
