/*
 * Drives the portfolio flows end to end under Robolectric against the in-process backend. Accounts
 * come from newArtist, items go in through the upload screen via publish, and portfolio reads back
 * what the backend holds for a uid. The tests cover a second user seeing a published item in the
 * Home feed, editing and deleting one's own item from the full video screen, and reporting another
 * user's item. Two more check refusals: a link followed by a cancelled image pick, and an empty
 * title. Every wait goes through await, which idles the main looper and polls for up to ten
 * seconds.
 */
package com.zenneno.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.PortfolioModel;
import com.zenneno.app.artistProfileFeature.ArtistProfileActivity;
import com.zenneno.app.model.Share;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.zenneno.app.TestSupport.await;
import static com.zenneno.app.TestSupport.grantAsked;
import static com.zenneno.app.TestSupport.newArtist;
import static com.zenneno.app.TestSupport.startApp;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class PortfolioTest {

    private static final String LINK = "https://www.youtube.com/watch?v=dQw4w9WgXcQ";
    /**
     * Set fresh in setUp from startApp; portfolio and newArtist need it for the models, and the
     * tests need it for string resources.
     */
    private Application app;

    @Before
    public void setUp() {
        app = startApp();
    }

    /** Publishes a video link through the upload screen, as Home's "+" opens it. */
    public static ContentUploadActivityV2 publish(String title, String link) {
        ContentUploadActivityV2 upload = Robolectric.buildActivity(ContentUploadActivityV2.class).setup().get();
        ((EditText) upload.findViewById(R.id.title_edit_text)).setText(title);
        ((EditText) upload.findViewById(R.id.description_edit_text)).setText("A song");
        // A null link skips the video dialog, so only the title and description are filled in
        // before submitting.
        if (link != null) {
            upload.findViewById(R.id.attach_video_textview).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // A condition that is already true makes await idle the main looper just once, which
            // lets the dialog's pending work run before its URL field is used.
            await(() -> true);
            ((EditText) dialog.findViewById(R.id.url_edit_text)).setText(link);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // ic_more acts as the submit action. An invalid form, such as one with an empty title,
        // shows its error on the form and publishes nothing.
        upload.findViewById(R.id.ic_more).performClick();
        return upload;
    }

    /**
     * Fetches a uid's items through PortfolioModel and blocks in await until the listener fires,
     * so the result is the backend's current list. Calling it inside await fetches again on every
     * poll.
     */
    static List<Share> portfolio(Application app, String uid) {
        List<Share> shares = new ArrayList<>();
        // A one-element array, so the anonymous listener can set a flag that the enclosing method
        // reads.
        boolean[] done = {false};
        PortfolioModel.getInstance(app).fetchPortfolioContent(uid, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponseReceived(Object data) {
                shares.addAll((List<Share>) data);
                done[0] = true;
            }

            @Override
            public void onError(Object error) {
                // An error reply becomes an AssertionError instead of an empty list, so a failed
                // fetch cannot pass as an empty portfolio.
                throw new AssertionError(error);
            }
        });
        await(() -> done[0]);
        return shares;
    }

    @Test
    public void theFeedShowsWhatAnotherUserPublished() {
        String gita = newArtist(app, "Gita", "1");
        publish("Gita's song", LINK);
        // Storage may finish after publish returns, so the test waits until the owner's portfolio
        // holds exactly one share.
        await(() -> portfolio(app, gita).size() == 1);

        // Signing in a second account makes the feed's viewer someone other than the publisher.
        newArtist(app, "Hari", "1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView feed = home.findViewById(R.id.feed_recycler_view);
        await(() -> {
            for (int i = 0; i < feed.getChildCount(); i++) {
                if ("Gita's song".equals(((TextView) feed.getChildAt(i).findViewById(R.id.video_title_tv)).getText().toString())) {
                    return true;
                }
            }
            // Rows exist as child views only after a layout pass. When the title is not yet among
            // them, the list is measured and laid out so that the next poll can find rows bound
            // after the data arrived.
            feed.measure(0, 0);
            feed.layout(0, 0, 1000, 2000);
            return false;
        });
    }

    @Test
    public void aPublishedLinkShowsOnTheOwnProfileAndIsEditedThenDeleted() {
        String uid = newArtist(app, "Indu", "1");
        publish("First take", LINK);
        await(() -> portfolio(app, uid).size() == 1);

        // The video list has an adapter only once its data loads, so both the view and its adapter
        // are null-checked before the single item is counted.
        ArtistProfileActivity profile = Robolectric.buildActivity(ArtistProfileActivity.class).setup().get();
        await(() -> {
            RecyclerView videos = profile.findViewById(R.id.artist_video_list_view);
            return videos != null && videos.getAdapter() != null && videos.getAdapter().getItemCount() == 1;
        });

        Share share = portfolio(app, uid).get(0);
        // The full screen receives the share in the shareItem extra, as the share's toString text.
        FullVideoScreeenActivity full = Robolectric.buildActivity(FullVideoScreeenActivity.class,
                new Intent(app, FullVideoScreeenActivity.class).putExtra("shareItem", share.toString())).setup().get();
        full.findViewById(R.id.ic_more).performClick();
        // ic_more opens an options dialog. After its edit row is clicked, the title field is
        // looked up on the full screen rather than on the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_share_layout).performClick();
        ((EditText) full.findViewById(R.id.title_edit_text)).setText("Second take");
        full.findViewById(R.id.save_edited_share_item).performClick();
        await(() -> "Second take".equals(((TextView) full.findViewById(R.id.video_title_tv)).getText().toString()));
        // Reading back from the backend confirms that the edit was saved, not just shown.
        assertEquals("Second take", portfolio(app, uid).get(0).title);

        full.findViewById(R.id.ic_more).performClick();
        // Delete asks for confirmation in a second dialog. Its positive button removes the item,
        // and the screen then finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_share_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(full::isFinishing);
        assertTrue(portfolio(app, uid).isEmpty());
    }

    @Test
    public void someoneElsesItemIsReported() {
        String owner = newArtist(app, "Jaya", "1");
        publish("Live show", LINK);
        await(() -> portfolio(app, owner).size() == 1);
        Share share = portfolio(app, owner).get(0);

        // The reporter must differ from the owner, because the report row is used on someone
        // else's item.
        newArtist(app, "Kiran", "1");
        FullVideoScreeenActivity full = Robolectric.buildActivity(FullVideoScreeenActivity.class,
                new Intent(app, FullVideoScreeenActivity.class).putExtra("shareItem", share.toString())).setup().get();
        full.findViewById(R.id.ic_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report_post_layout).performClick();
        // The report dialog is a support-library AlertDialog, unlike the framework dialogs above,
        // so the cast that follows must match that class.
        Dialog report = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) report).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Reported Successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLinkGivenBeforeAnImageThatWasNotPickedIsNotPublished() {
        String uid = newArtist(app, "Mala", "1");
        ContentUploadActivityV2 upload = Robolectric.buildActivity(ContentUploadActivityV2.class).setup().get();
        ((EditText) upload.findViewById(R.id.title_edit_text)).setText("Stills");
        ((EditText) upload.findViewById(R.id.description_edit_text)).setText("From the set");
        upload.findViewById(R.id.attach_video_textview).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        await(() -> true);
        ((EditText) dialog.findViewById(R.id.url_edit_text)).setText(LINK);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the link closes its dialog before the image tab is tried.
        assertFalse(dialog.isShowing());

        // the image tab asks for storage alone, then opens the picker, which the user leaves
        upload.findViewById(R.id.attach_image_textview).performClick();
        // grantAsked fails unless WRITE_EXTERNAL_STORAGE was the only permission requested. It
        // then grants it and delivers the result, which opens the picker.
        grantAsked(upload, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // RESULT_CANCELED with no data stands for the user leaving the picker without choosing.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_CANCELED, null);

        upload.findViewById(R.id.ic_more).performClick();
        // Submitting shows the empty-portfolio toast and the backend stays empty, so the link
        // given earlier is not published once the image tab was chosen.
        assertEquals(app.getString(R.string.portfolio_empty_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(portfolio(app, uid).isEmpty());
    }

    @Test
    public void anEmptyTitleIsRefused() {
        String uid = newArtist(app, "Lata", "1");
        ContentUploadActivityV2 upload = publish("", LINK);
        // The error sits on the TextInputLayout two levels above the edit text. An empty title
        // yields err_msg_empty_field there, and nothing reaches the backend.
        TextInputLayout titleLayout = (TextInputLayout) upload.findViewById(R.id.title_edit_text).getParent().getParent();
        assertEquals(app.getString(R.string.err_msg_empty_field), titleLayout.getError().toString());
        assertTrue(portfolio(app, uid).isEmpty());
    }
}
