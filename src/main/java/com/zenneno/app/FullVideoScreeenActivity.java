/*
 * Shows one shared portfolio item, either an image or a YouTube video, that arrives as JSON in the
 * launching intent. onCreate parses it into shareItem, binds every view and picks the overflow
 * menu, so the later handlers depend on it having run first. If shareItem belongs to the signed-in
 * user, the menu offers edit and delete; otherwise it offers report. Edits, deletes and reports go
 * through PortfolioModel callbacks. A successful edit or delete sets the activity result under
 * KEY_SHARE_OBJECT and KEY_ACTION and fires an EventBus event, so both the caller and any
 * listeners learn of the change.
 */
package com.zenneno.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneno.app.EventUtil.Event;
import com.zenneno.app.EventUtil.EventBus;
import com.zenneno.app.ViewModels.AnalyticsModel;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.PortfolioModel;
import com.zenneno.app.common.ui.AuthenticatedActivity;
import com.zenneno.app.common.ui.BottomSheet;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.Share;
import com.zenneno.app.util.MiscUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

public class FullVideoScreeenActivity extends AuthenticatedActivity {
    Button saveButton, cancelButton;
    RatingBar ratingBar;

    private Toolbar toolbar;
    private ImageButton backIcon;
    private TextView playIcon;
    TextView bandTitleTv, videoTitleTv, bandLocationTv, videoDescriptionTv, bandDescriptionTv;
    private TextView title;
    /**
     * Holds the item being shown, parsed once in onCreate. Every handler reads it, and
     * saveEditedShareItem overwrites its title and description in place.
     */
    public Share shareItem;
    private YouTubePlayerSupportFragment youTubePlayerSupportFragment;
    private YouTubePlayer yPlayer;
    RelativeLayout detailsView, editDetailsView;
    private View moreIcon;
    private EditText titleEditText, descriptionEditText;
    SimpleDraweeView imageView;
    RelativeLayout audioLayout, videoLayout;

    /**
     * These keys and values form the result intent: KEY_ACTION is either KEY_ACTION_EDIT or
     * KEY_ACTION_DELETE, and KEY_SHARE_OBJECT carries the affected share's toString() form.
     */
    public static final String KEY_SHARE_OBJECT = "share";
    public static final String KEY_ACTION = "action";
    public static final String KEY_ACTION_EDIT = "edit";
    public static final String KEY_ACTION_DELETE = "delete";
    public static final int REQUEST_CODE = 10011;

    TextView shareButton;
    private boolean isSeeked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_video_screeen);
        toolbar = findViewById(R.id.full_video_screen_toolbar);
        setSupportActionBar(toolbar);

        detailsView = findViewById(R.id.share_details_view);
        editDetailsView = findViewById(R.id.share_details_edit_view);

        Intent intent = getIntent();

        Gson gson = new Gson();
        // The intent must carry a Gson-readable Share under "shareItem". Gson returns null for a
        // null string, and the next use of shareItem would then throw.
        shareItem = gson.fromJson(intent.getStringExtra("shareItem"), Share.class);

        title = toolbar.findViewById(R.id.title);
        title.setText(shareItem.title);

        backIcon = toolbar.findViewById(R.id.back_icon);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareButton = (TextView) findViewById(R.id.full_view_share_icon);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSharePopup();
            }
        });

        moreIcon = toolbar.findViewById(R.id.ic_more);
        // The menu is chosen once at creation by ownership. This needs a signed-in Firebase user,
        // because getCurrentUser() is dereferenced directly.
        setMoreMenu();

        // don't send analytics for yourself
        if (!Profile.isItMe(shareItem.userId)) {
            // The numeric id is concatenated with an empty string to turn it into the String the
            // analytics call takes.
            sendDataToAnalytics(shareItem.id + "", shareItem.title, shareItem.userId);
        }

        youTubePlayerSupportFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_view);

        playIcon = (TextView) findViewById(R.id.play_icon);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/crafter-icon-font.ttf");
        playIcon.setTypeface(typeface);
        // Tapping the play overlay does nothing until the player callback has set yPlayer. After
        // that, it hides the overlay and starts playback.
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yPlayer != null) {
                    playIcon.setVisibility(View.INVISIBLE);
                    yPlayer.play();
                    yPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);

                }
            }

        });

        // Initialization is asynchronous, so yPlayer stays null until onInitializationSuccess
        // runs.
        youTubePlayerSupportFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // A restored player keeps its video; only a fresh one has it cued.
                yPlayer = player;
                if (!wasRestored) {
                    // The player gets the video id pulled out of the item's link, not the link
                    // itself.
                    yPlayer.cueVideo(MiscUtil.extractYTId(shareItem.link));
                    yPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    yPlayer.play();
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

            }
        });

        videoTitleTv = findViewById(R.id.video_title_tv);
        videoTitleTv.setText(shareItem.title);

        videoDescriptionTv = findViewById(R.id.video_description_tv);
        videoDescriptionTv.setText(shareItem.description);

        saveButton = findViewById(R.id.save_edited_share_item);
        cancelButton = findViewById(R.id.cancel_edit_mode);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveEditedShareItem();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeEditMode();
            }
        });
        ratingBar = findViewById(R.id.rating_bar);
//setting the bar color (fill color)
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        // The three star layers are read by index, and index 2 is tinted as the filled stars.
        stars.getDrawable(2).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.crafterRed), PorterDuff.Mode.SRC_ATOP);
//setting the bar background color
        stars.getDrawable(0).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.crafterBgGrey), PorterDuff.Mode.SRC_ATOP);
        // The displayed rating is a constant four stars; it is not read from shareItem.
        ratingBar.setRating(4f);
        ratingBar.setSelected(false);

        //Edit view
        titleEditText = findViewById(R.id.title_edit_text);
        descriptionEditText = findViewById(R.id.description_edit_text);

        //ImageView
        imageView = findViewById(R.id.full_view_image);

        videoLayout = findViewById(R.id.video_layout);
        audioLayout = findViewById(R.id.full_view_audio_layout);
        // This has to come after imageView and videoLayout are bound above, because it changes
        // their visibility.
        setShareViewType();

    }

    /**
     * Uses the same ownership test as setMoreMenu (the share's userId equals the Firebase uid) and
     * shows the more icon only for the owner.
     */
    private void disableMoreIfViewingOthersShares() {
        String currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        if (shareItem.userId.equals(currentUserId)) {
            moreIcon.setVisibility(View.VISIBLE);
        } else {
            moreIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Ownership means shareItem.userId equals the current Firebase uid. A null userId on the share
     * would throw here, since equals is called on it.
     */
    private void setMoreMenu() {
        String currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        if (shareItem.userId.equals(currentUserId)) {
            setPersonalMoreMenu();
        } else {
            setOthersMoreMenu();
        }
    }

    /**
     * Gives the owner a bottom sheet listing two view ids from the shared bottom-sheet layout. The
     * callback switches on the tapped view's id to start editing or to ask for deletion, and any
     * other id is ignored.
     */
    private void setPersonalMoreMenu() {
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] options = new int[2];
                options[0] = R.id.edit_share_layout;
                options[1] = R.id.delete_share_layout;

                BottomSheet bottomSheet = new BottomSheet(FullVideoScreeenActivity.this, R.layout.full_video_screen_bottomsheet, options, new BottomSheet.OnMenuOptionSelected() {
                    @Override
                    public void onMenuOptionSelected(View menuItem) {
                        int menuItemID = menuItem.getId();
                        switch (menuItemID) {
                            case R.id.edit_share_layout:
                                enableEditMode();
                                break;
                            case R.id.delete_share_layout:
                                delete();
                                break;
                            default:
                                break;
                        }
                    }
                });
                bottomSheet.show();
            }
        });
    }

    /**
     * Other users get the same bottom-sheet layout, but with only the report option, which leads
     * to the report dialog.
     */
    private void setOthersMoreMenu() {
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] options = new int[1];
                options[0] = R.id.report_post_layout;

                BottomSheet bottomSheet = new BottomSheet(FullVideoScreeenActivity.this, R.layout.full_video_screen_bottomsheet, options, new BottomSheet.OnMenuOptionSelected() {
                    @Override
                    public void onMenuOptionSelected(View menuItem) {
                        int menuItemID = menuItem.getId();
                        switch (menuItemID) {
                            case R.id.report_post_layout:
                                reportShare();
                                break;
                            default:
                                break;
                        }
                    }
                });
                bottomSheet.show();
            }
        });
    }

    /**
     * Swaps the read-only details for the edit form and hides sharing. The fields are pre-filled
     * from the text views, so after a successful save they start from the last saved values.
     */
    private void enableEditMode() {
        detailsView.setVisibility(View.GONE);
        editDetailsView.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.GONE);
        titleEditText.setText(videoTitleTv.getText());
        descriptionEditText.setText(videoDescriptionTv.getText());
        saveButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses enableEditMode. The edit fields keep their text, but enableEditMode overwrites it
     * the next time editing starts.
     */
    private void removeEditMode() {
        detailsView.setVisibility(View.VISIBLE);
        editDetailsView.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Sends PortfolioModel.edit a new Share holding only id, userId, type and the edited title and
     * description. shareItem is updated before the server replies. On error, shareItem therefore
     * holds the new text while the screen still shows the old text, and a later share intent uses
     * the new title.
     */
    private void saveEditedShareItem() {
        ProgressDialog.show(getContext());
        final String editedTitle = titleEditText.getText().toString();
        final String editedDescription = descriptionEditText.getText().toString();
        //populate a share object with the shareItem data
        Share shareToEdit = new Share();
        shareToEdit.id = shareItem.id;
        shareToEdit.userId = shareItem.userId;
        shareToEdit.type = shareItem.type;
        shareToEdit.title = editedTitle;
        shareToEdit.description = editedDescription;
        shareItem.title = editedTitle;
        shareItem.description = editedDescription;

        // On success, the screen and toolbar title are refreshed, edit mode is closed and the
        // result is set to the edit action. The progress dialog shown at the start is hidden on
        // both paths.
        PortfolioModel.getInstance(getContext()).edit(shareToEdit, new BaseViewModel.OnResponseReceivedListener() {

            @Override
            public void onResponseReceived(Object o) {
                videoTitleTv.setText(editedTitle);
                videoDescriptionTv.setText(editedDescription);
                title.setText(editedTitle);
                removeEditMode();
                Intent returnIntent = new Intent();
                returnIntent.putExtra(KEY_SHARE_OBJECT, shareItem.toString());
                returnIntent.putExtra(KEY_ACTION, KEY_ACTION_EDIT);
                setResult(Activity.RESULT_OK, returnIntent);
                ProgressDialog.hide(getContext());
                // Listeners receive the same shareItem instance that this activity keeps, and it
                // now carries the edited values.
                EventBus.getInstance().fireEvent(Event.SHARE_ITEM_EDITED, shareItem);
            }

            @Override
            public void onError(Object o) {
                Toast.makeText(getContext(), "Something went wrong while updating.", Toast.LENGTH_SHORT).show();
                ProgressDialog.hide(getContext());
            }
        });
    }


    /**
     * Only the type "image" loads the link through Fresco, with progressive rendering, reusing the
     * view's previous controller. Any other type, such as "video", just reveals the video layout.
     * A null type would throw here.
     */
    private void setShareViewType() {
        if (shareItem.type.equals("image")) {
            imageView.setVisibility(View.VISIBLE);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(shareItem.link))
                    .setProgressiveRenderingEnabled(true)
                    .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(imageView.getController())
                    .build();
            imageView.setController(controller);
        } else {
            videoLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Searches depth-first in child order and returns the first ProgressBar met, which may be the
     * view itself. For a layout whose first child is a group holding a ProgressBar, that nested
     * bar is returned before any later sibling. It returns null when there is none, or when a view
     * is neither a ProgressBar nor a ViewGroup.
     */
    private ProgressBar findProgressBar(View view) {
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                ProgressBar progressBar = findProgressBar(viewGroup.getChildAt(i));
                if (progressBar != null) {
                    return progressBar;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks for confirmation in a dialog marked not cancelable, so back and outside taps cannot
     * dismiss it. Only "Yes" goes on to deleteShare, and only when shareItem is non-null.
     */
    private void delete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Are you sure?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (shareItem != null) {
                    Log.i(TAG, "delete()");
                    deleteShare(shareItem);
                }
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * On success, the caller gets the delete action with the share's toString() form, listeners
     * get SHARE_ITEM_DELETED, and the activity finishes. On error, only a toast is shown and the
     * screen stays open.
     */
    private void deleteShare(final Share share) {
        Log.i(TAG, "deleteShare()");

        PortfolioModel.getInstance(getContext()).delete(share, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object o) {
                Log.i(TAG, "deleteShare() - completed");
                Toast.makeText(getContext(), "deleted " + share.title + " successfully.", Toast.LENGTH_SHORT).show();
                Intent returnIntent = new Intent();
                returnIntent.putExtra(KEY_SHARE_OBJECT, share.toString());
                returnIntent.putExtra(KEY_ACTION, KEY_ACTION_DELETE);
                setResult(Activity.RESULT_OK, returnIntent);
                EventBus.getInstance().fireEvent(Event.SHARE_ITEM_DELETED, share);
                finish();
                ProgressDialog.hide(getContext());
            }

            @Override
            public void onError(Object o) {
                Log.i(TAG, "deleteShare() - completed");
                Toast.makeText(getContext(), "Unable to delete " + share.title, Toast.LENGTH_SHORT).show();
                ProgressDialog.hide(getContext());
            }
        });
    }

    /**
     * Opens a dialog with a single-line text field. "Report" passes the typed text to
     * sendReportRequest, even if it is empty, and "Cancel" just closes the dialog.
     */
    private void reportShare() {
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
        alert.setTitle("Title");

// Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);

        alert.setPositiveButton("Report", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sendReportRequest(input.getText().toString());
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    /**
     * The report carries shareItem, the current Firebase uid and the user's text. The progress
     * indicator stays up until either callback hides it, and the outcome is shown only as a toast.
     */
    private void sendReportRequest(String report) {
        showProgress();
        PortfolioModel.getInstance(getContext()).report(shareItem, FirebaseAuth.getInstance().getCurrentUser().getUid(), report, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object o) {
                hideProgress();
                Toast.makeText(getContext(), "Reported Successfully", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Object o) {
                hideProgress();
                Toast.makeText(getContext(), "Failed to report, try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showPopup(View anchorView) {
        //do we need a share popup here?
    }

    /**
     * Builds a plain-text ACTION_SEND intent with the title as subject and opens the system
     * chooser. With title T, link L and name N, the text is "\nT\n\nL \n\nShared by: N \n\n". Any
     * exception is caught and discarded, so a failure shows the user nothing.
     */
    private void showSharePopup() {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            String shareSubject = shareItem.title;
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);

            String shareText = "\n" + shareItem.title + "\n\n";
            shareText = shareText + shareItem.link + " \n\n";
            shareText = shareText + "Shared by: " + shareItem.name + " \n\n";

            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);

            startActivity(Intent.createChooser(sharingIntent, "choose one"));
        } catch (Exception e) {
            e.toString();
        }
    }


    /**
     * Forwards to AnalyticsModel, which onCreate calls only when the item's owner is not the
     * current profile.
     */
    private void sendDataToAnalytics(String portfolioId, String portfolioTitle, String userId) {
        AnalyticsModel.getInstance(getContext()).logPortfolioViewEvent(portfolioId, portfolioTitle, userId);
    }
}
