/*
 * Robolectric tests drive the settings screen the way a signed-in artist reaches it. setUp starts
 * the app and seeds an artist through TestSupport, and each test builds that artist's own
 * ArtistProfileActivity and opens settings from its menu dialog. Robolectric only records the
 * screens the app asks to start, so started() takes that intent and the test builds the screen
 * from it; a screen that returns a result is handed back with receiveResult. Server state is read
 * back through fetch(). settingsScreen holds the controller of the last settings screen opened, so
 * a test can recreate it mid-flow.
 */
package com.zenneno.app.settingsFeature;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenneno.app.ChipsCompletionView;
import com.zenneno.app.DocumentViewerActivity;
import com.zenneno.app.InviteActivity;
import com.zenneno.app.R;
import com.zenneno.app.RESTModels.ProfileModel;
import com.zenneno.app.artistProfileFeature.ArtistProfileActivity;
import com.zenneno.app.model.Profile;
import com.zenneno.app.signupOrLogin.OnBoardingActivity;
import com.zenneno.app.volley.VolleyUtility;

import net.gotev.uploadservice.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import placepicker.PlacePickerActivity;

import com.zenneno.app.TestSupport;

import static com.zenneno.app.TestSupport.await;
import static com.zenneno.app.TestSupport.newArtist;
import static com.zenneno.app.TestSupport.startApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class SettingsTest {

    private Application app;
    /**
     * Id returned by newArtist; fetch() reads this profile, and the photo test finds the camera's
     * file by this prefix.
     */
    private String uid;
    /**
     * Set only by openSettings; kept so the photo test can recreate the same activity while the
     * camera is open.
     */
    private ActivityController<SettingsActivity> settingsScreen;

    @Before
    public void setUp() {
        app = startApp();
        // newArtist takes the application, so startApp has to run first.
        uid = newArtist(app, "Uma", "1");
    }

    private Intent started(Class<?> screen) {
        // Intent the app asked to start for that screen class, found through TestSupport on this
        // application.
        return TestSupport.started(app, screen);
    }

    private Profile fetch() {
        // One-element arrays let the callback write results from inside the lambda.
        Profile[] read = new Profile[1];
        // A separate flag, not read[0] != null, is what the wait checks: after the account is
        // deleted the callback gives null, and waiting for a non-null profile would never end.
        boolean[] answered = {false};
        new ProfileModel(app).getProfile(uid, profile -> {
            read[0] = profile;
            answered[0] = true;
        });
        await(() -> answered[0]);
        return read[0];
    }

    /** Settings, as the own profile's menu opens it. */
    private SettingsActivity openSettings(ArtistProfileActivity profile) {
        // Waits until the profile has loaded before its menu is used.
        await(() -> "Uma".equals(((TextView) profile.findViewById(R.id.artist_name)).getText().toString()));
        profile.findViewById(R.id.ic_more).performClick();
        // The settings row lives in the dialog that the more icon opens, not on the profile
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.settings_layout).performClick();
        // The click only queues an intent, so settings is built from that intent to get the extras
        // the app put on it.
        settingsScreen = Robolectric.buildActivity(SettingsActivity.class, started(SettingsActivity.class)).setup();
        SettingsActivity settings = settingsScreen.get();
        // Tests use the language chips, so the wait runs until that view exists.
        await(() -> settings.findViewById(R.id.languages_chips_auto_complete) != null);
        return settings;
    }

    @Test
    public void anEditedProfileShowsItsNewValuesOnTheProfile() {
        // Kept in a variable because the saved name and location are checked on this same profile
        // screen afterwards.
        ArtistProfileActivity profile = Robolectric.buildActivity(ArtistProfileActivity.class).setup().get();
        SettingsActivity settings = openSettings(profile);
        ((EditText) settings.findViewById(R.id.full_name_edit_text)).setText("Uma Devi");
        ((EditText) settings.findViewById(R.id.about_you_edit_text)).setText("Sings ghazals");
        ((EditText) settings.findViewById(R.id.date_of_birth_edittext)).setText("1991-02-03");
        // The location field opens the place picker instead of taking typed text.
        settings.findViewById(R.id.location_edit_text).performClick();
        Intent pick = started(PlacePickerActivity.class);
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, pick).setup().get();
        // The picker's views are reached by position: the first child of its content group holds
        // the text field at index 0 and, at index 1, the control clicked to confirm.
        android.view.ViewGroup screen = (android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) screen.getChildAt(0)).setText("Pune, India");
        screen.getChildAt(1).performClick();
        // The picker's result is handed back with the same request intent, as the system would.
        shadowOf(settings).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settings.findViewById(R.id.save_button).performClick();

        // Saving first asks for confirmation in a platform AlertDialog; its positive button
        // confirms.
        await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The still-open profile screen picks up the edit, so the test waits for the new name to
        // appear there.
        await(() -> "Uma Devi".equals(((TextView) profile.findViewById(R.id.artist_name)).getText().toString()));
        assertEquals("Pune, India", ((TextView) profile.findViewById(R.id.artist_location)).getText().toString());
        // The about text is checked on the server copy of the profile.
        assertEquals("Sings ghazals", fetch().aboutYou);
    }

    @Test
    public void aNewPhotoIsStoredOnTheServer() throws Exception {
        // Only storage is granted here, because the gallery path needs no camera permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsActivity settings = openSettings(Robolectric.buildActivity(ArtistProfileActivity.class).setup().get());
        // the gallery needs no camera
        settings.findViewById(R.id.settings_profile_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_layout).performClick();
        // getNextStartedActivity removes the intent from the queue, so the camera intent below is
        // the next one.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        settings.findViewById(R.id.settings_profile_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_layout).performClick();
        // Taken only after the camera permission is granted and the camera row is clicked.
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the screen is made again while the camera app is in front
        settings = settingsScreen.recreate().get();

        // the camera writes its photo into the file the app gave it
        File photo = app.getExternalCacheDir().listFiles((dir, name) -> name.startsWith(uid))[0];
        // Eight known bytes are written into the photo file, so the served file can be compared
        // with them byte for byte.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), picture);
        // The result carries only RESULT_OK and an empty intent, so after the recreate the screen
        // itself has to find the photo file it handed to the camera.
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, new Intent());

        // the system starts the upload service the app asked for
        Intent upload = shadowOf(app).getNextStartedService();
        // Robolectric only records the service start the app asked for; the next line creates
        // UploadService and runs one start command by hand.
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        // The avatar URL is set on the server once the upload finishes.
        await(() -> !fetch().avatar.isEmpty());
        // The stored photo is downloaded and its first eight bytes must equal the ones written.
        try (InputStream served = new URL(fetch().avatar).openStream()) {
            byte[] bytes = new byte[picture.length];
            assertEquals(picture.length, served.read(bytes));
            assertArrayEquals(picture, bytes);
        }
    }

    @Test
    public void aLanguageTypedBeforeTheListLoadsIsKept() {
        ArtistProfileActivity profile = Robolectric.buildActivity(ArtistProfileActivity.class).setup().get();
        await(() -> "Uma".equals(((TextView) profile.findViewById(R.id.artist_name)).getText().toString()));
        // Stopping the shared Volley queue holds back the language list request, so a language is
        // typed before the list arrives.
        VolleyUtility.getInstanceRequestQueue(app).stop();
        ChipsCompletionView languages;
        try {
            languages = openSettings(profile).findViewById(R.id.languages_chips_auto_complete);
            languages.addObject("Hindi");
            // Runs the main thread's queued work while the list is still held back.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restarted in finally so a failing step does not leave the queue stopped.
            VolleyUtility.getInstanceRequestQueue(app).start();
        }
        // Once the list loads the field must hold two chips, and the typed Hindi must be one of
        // them.
        await(() -> languages.getObjects().size() == 2);
        assertTrue(languages.getObjects().contains("Hindi"));
    }

    @Test
    public void theFormWithoutArgumentsShowsTheStoredProfile() {
        SettingsActivity settings = openSettings(Robolectric.buildActivity(ArtistProfileActivity.class).setup().get());
        settings.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, ProfileSettingsFragment.newInstance()).commitNow();
        assertEquals("Uma", ((EditText) settings.findViewById(R.id.full_name_edit_text)).getText().toString());
    }

    @Test
    public void deletingTheAccountOpensSignInAndRemovesTheProfile() {
        SettingsActivity settings = openSettings(Robolectric.buildActivity(ArtistProfileActivity.class).setup().get());
        settings.findViewById(R.id.delete_account_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent launcher = started(OnBoardingActivity.class);
        // fetch() gives null once the profile is gone; its answered flag lets the wait end.
        assertNull(fetch());
        // the launcher then shows the sign-in form
        OnBoardingActivity signIn = Robolectric.buildActivity(OnBoardingActivity.class, launcher).setup().get();
        assertTrue(signIn.findViewById(R.id.google_sign_in_button).isEnabled());
        // The launcher stays on sign-in and starts no further screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    /** The row of the own profile's menu with this text, once the menu is opened. */
    private TextView menuRow(ArtistProfileActivity profile, int id) {
        profile.findViewById(R.id.ic_more).performClick();
        TextView row = ShadowDialog.getLatestDialog().findViewById(id);
        assertTrue(row.isShown() && row.getText().length() > 0);
        return row;
    }

    @Test
    public void theOwnProfileMenuOpensInviteAndThePolicies() throws Exception {
        ArtistProfileActivity profile = Robolectric.buildActivity(ArtistProfileActivity.class).setup().get();
        await(() -> "Uma".equals(((TextView) profile.findViewById(R.id.artist_name)).getText().toString()));
        menuRow(profile, R.id.invite_user_layout).performClick();
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, started(InviteActivity.class)).setup().get();
        // The referral code text fills in after the invite screen has loaded it.
        await(() -> ((TextView) invite.findViewById(R.id.referral_code_text)).getText().length() > 0);

        // rows and pages are parallel: the row at index i must load the page string at the same
        // index.
        int[] rows = {R.id.privacy_policy_layout, R.id.terms_layout};
        int[] pages = {R.string.privacy_policy_url, R.string.terms_and_conditions_url};
        for (int i = 0; i < rows.length; i++) {
            menuRow(profile, rows[i]).performClick();
            DocumentViewerActivity page = Robolectric.buildActivity(DocumentViewerActivity.class,
                    started(DocumentViewerActivity.class)).setup().get();
            String url = shadowOf((WebView) page.findViewById(R.id.document_webview)).getLastLoadedUrl();
            assertEquals(app.getString(pages[i]), url);
            // the page ships with the app
            try (InputStream asset = app.getAssets().open(url.replace("file:///android_asset/", ""))) {
                // read() gives -1 on an empty file and 0 for a zero first byte, so this fails
                // unless the asset has content.
                assertTrue(asset.read() > 0);
            }
        }
    }

    @Test
    public void anEmptyLocationIsRefused() {
        SettingsActivity settings = openSettings(Robolectric.buildActivity(ArtistProfileActivity.class).setup().get());
        ((EditText) settings.findViewById(R.id.location_edit_text)).setText("");
        settings.findViewById(R.id.save_button).performClick();
        // Saving with an empty location puts the empty-field error on the location's input layout.
        assertEquals(app.getString(R.string.err_msg_empty_field),
                ((TextInputLayout) settings.findViewById(R.id.input_layout_location)).getError().toString());
        // The latest dialog may still be the profile menu; only a platform AlertDialog, the kind
        // the save confirmation uses in the edit test, makes this fail.
        assertNull(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog ? ShadowDialog.getLatestDialog() : null);
    }
}
