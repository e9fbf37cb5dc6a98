/*
 * Lets the user publish one portfolio item: they pick a content type from three icon tabs filtered
 * by their profession, attach a gallery image or a video/audio URL, fill in title and description,
 * and tap the send icon. The attachment is held in share.link and the type in selectedTab, and
 * tapping a tab clears the link. publish validates, then swaps the send action to a toast so
 * repeated taps don't upload again, and done fills the Share and uploads it through
 * PortfolioModel. On success it logs analytics and shows a dialog that closes the screen; on error
 * it restores the send action. Image picking first passes through a storage-permission request and
 * then the activity-result callback.
 */
package com.zenneno.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneno.app.ViewModels.AnalyticsModel;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.PortfolioModel;
import com.zenneno.app.artistProfileFeature.PortfolioRules;
import com.zenneno.app.common.ui.AuthenticatedActivity;
import com.zenneno.app.common.ui.CrafterEditText;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.Share;
import com.zenneno.app.profiledata.CrafterSharedPreference;
import com.zenneno.app.sendbird.utils.ImageUtils;
import com.zenneno.app.sendbird.utils.UrlPreviewInfo;
import com.zenneno.app.sendbird.utils.WebUtils;
import com.zenneno.app.util.TypefaceUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

/**
 * This Activity handles the publishing for the portfolio data.
 * It deals with the content types image, video and audio.
 */
public class ContentUploadActivityV2 extends CrafterToolbarActivity {

    public String imagePath;
    public Bitmap imageBitmap;
    ProgressBar progressBar;
    /**
     * The one Share built up on this screen. A null link means nothing is attached, which validate
     * rejects. done fills in the remaining fields just before upload.
     */
    Share share = new Share();
    SimpleDraweeView imageThumbnail;
    LinearLayout videoThumbnailLayout;
    private CrafterEditText titleEditText;
    private CrafterEditText descriptionEditText;
    private TextView imageIcon;
    private TextView videoIcon;
    private TextView audioIcon;
    /**
     * Holds "image", "video" or "audio". It is sent as share.type and used in the success dialog
     * text, and it stays null until a tab is tapped.
     */
    private String selectedTab;
    private SimpleDraweeView artistImage;
    private TextView artistName;
    private String imgDecodableString;
    /**
     * Both codes are 100, but activity results and permission results arrive in separate
     * callbacks, so they do not collide.
     */
    private int RESULT_LOAD_IMG = 100;
    private int WRITE_EXTERNAL_STORAGE_PERMISSION = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_upload_v2);
        initToolbarWithMore();
        enableMoreClickedListener();
        // Must run before setupTabs, which sets the visibility of the icon views found here.
        // setupTabs only ever makes icons visible.
        initiateTabIcons();
        setProfileData();
        setMoreIcon(R.drawable.ic_send_grey);
        setBackIcon(R.drawable.ic_close_grey_24dp);

        titleEditText = (CrafterEditText) findViewById(R.id.title_edit_text);
        descriptionEditText = (CrafterEditText) findViewById(R.id.description_edit_text);
        progressBar = (ProgressBar) findViewById(R.id.inbound_progressbar);

        setupTabs();
    }

    private void setupTabs() {

        // The profession may be stored as a numeric id, which is mapped to a name through the
        // profession map, or as the name itself. Any failure, such as a non-numeric value, falls
        // back to the raw string.
        final Profile profile = CrafterApplication.getProfile();

        if (profile != null) {
            String professionStr;
            try {
                int professionInt = Integer.parseInt(profile.profession);
                professionStr = CrafterSharedPreference.getProfessionsMap().get(professionInt);
            } catch (Exception e) {
                professionStr = profile.profession;
            }
            List<String> contentTypes = PortfolioRules.getAllowedShareTypesForProfession(professionStr);

            // A null list shows no icon. Unrecognised type strings are ignored, and duplicates
            // only repeat the same setVisibility call.
            if (contentTypes != null) {
                for (String contentType : contentTypes) {
                    if (contentType.equals("image")) {
                        imageIcon.setVisibility(View.VISIBLE);
                    } else if (contentType.equals("video")) {
                        videoIcon.setVisibility(View.VISIBLE);
                    } else if (contentType.equals("audio")) {
                        audioIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            imageIcon.setVisibility(View.VISIBLE);
            videoIcon.setVisibility(View.VISIBLE);
            audioIcon.setVisibility(View.VISIBLE);
        }
    }

    private void setProfileData() {
        artistImage = (SimpleDraweeView) findViewById(R.id.artist_image);
        artistName = (TextView) findViewById(R.id.artist_name);
        // Requires a signed-in Firebase user, because getCurrentUser() returns null otherwise.
        artistName.setText(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        artistImage.setImageURI(FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl());
    }

    private void showFullScreenVideoActivity(Share share) {
        finish();
        final Intent intent = new Intent(getContext(), FullVideoScreeenActivity.class);
        intent.putExtra("shareItem", share.toString());
        startActivity(intent);
    }

    /**
     * Only finishes, returning to whichever screen is below this one.
     */
    private void showMainActivity() {
        finish();
    }

    /**
     * Points the send icon at publish. It is called at start-up, after an attachment is chosen and
     * after an upload error, because publish replaces this listener.
     */
    private void enableMoreClickedListener() {

        setMoreClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    /**
     * Field values are read when the icon is tapped. After validation the send action becomes a
     * toast, so tapping again during the upload only shows a message instead of starting a second
     * upload.
     */
    public void publish() {

        if (validate()) {

            setMoreClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(
                            getContext(),
                            "Content is being published to you Portfolio.",
                            Toast.LENGTH_SHORT)
                            .show();
                }
            });

            done(titleEditText.getText().toString(),
                    share.link,
                    descriptionEditText.getText().toString(),
                    selectedTab);
        }
    }

    /**
     * All three checks run even after one fails, so every invalid field is reported at once rather
     * than only the first.
     */
    public boolean validate() {

        boolean isValid = true;

        if (!titleEditText.validate()) {
            isValid = false;
        }

        if (share.link == null) {
            String message = getString(R.string.portfolio_empty_msg);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        if (!descriptionEditText.validate()) {
            isValid = false;
        }

        return isValid;
    }

    public void onImageSelected() {

        showPickImage();
    }

    /**
     * Asks for a URL for video or audio content. Cancelling leaves share.link null, because the
     * tab listener cleared it, so a later publish fails validation.
     */
    public void onVideoOrAudioSelected() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle("URL");
        builder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.portfolio_upload_dialog_url_layout, null);

        final CrafterEditText input = (CrafterEditText) dialogView.findViewById(R.id.url_edit_text);
        input.setInputType("YOUTUBE_URL");
        builder.setView(dialogView);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // empty. will over-ridden later on after alertBuilder.create().show() is called.
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog alertDialog = builder.create();

        // An AlertDialog's own button handler always dismisses the dialog, so the positive
        // button's view listener is replaced once the dialog is shown. That keeps the dialog open
        // while the URL is invalid.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a valid URL is stored, previewed and closes the dialog. An invalid
                        // one leaves the dialog up for correction.
                        if (input.validate()) {
                            String url = input.getText().toString();
                            enableMoreClickedListener();
                            share.link = url;
                            showUrlPreview(url);
                            dialog.dismiss();

                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Without the permission it only requests it, and onRequestPermissionsResult calls back here.
     * With the permission it opens the gallery, whose result arrives in onActivityResult under
     * RESULT_LOAD_IMG.
     */
    private void showPickImage() {

        // Picking a picture needs storage alone.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_PERMISSION);

        } else {

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Start the Intent
            startActivityForResult(intent, RESULT_LOAD_IMG);
        }
    }

    private void initiateTabIcons() {

        imageIcon = (TextView) findViewById(R.id.attach_image_textview);
        videoIcon = (TextView) findViewById(R.id.attach_video_textview);
        audioIcon = (TextView) findViewById(R.id.attach_audio_textview);

        TypefaceUtil.applyIconFontV6(imageIcon, getContext());
        TypefaceUtil.applyIconFontV6(videoIcon, getContext());
        TypefaceUtil.applyIconFontV6(audioIcon, getContext());

        setupTabListener();
    }

    private void setupTabListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All icons are greyed first, so only the tapped one is highlighted, and the content
                // chosen under another tab is dropped.
                setAllTabsDisabled();
                share.link = null;

                // The view id picks the type: image opens the gallery, while video and audio share
                // the URL dialog and differ only in selectedTab.
                switch (v.getId()) {

                    case R.id.attach_image_textview:
                        setTabEnabled(imageIcon);
                        selectedTab = "image";
                        onImageSelected();
                        break;

                    case R.id.attach_video_textview:
                        setTabEnabled(videoIcon);
                        selectedTab = "video";
                        onVideoOrAudioSelected();
                        break;

                    case R.id.attach_audio_textview:
                        setTabEnabled(audioIcon);
                        selectedTab = "audio";
                        onVideoOrAudioSelected();
                        break;
                }
            }
        };

        imageIcon.setOnClickListener(listener);
        videoIcon.setOnClickListener(listener);
        audioIcon.setOnClickListener(listener);

    }

    /**
     * Grey marks an unselected tab and red, from setTabEnabled, the selected one.
     */
    private void setAllTabsDisabled() {
        imageIcon.setTextColor(getResources().getColor(R.color.crafterDefaultGrey));
        videoIcon.setTextColor(getResources().getColor(R.color.crafterDefaultGrey));
        audioIcon.setTextColor(getResources().getColor(R.color.crafterDefaultGrey));
    }

    private void setTabEnabled(TextView tab) {
        tab.setTextColor(getResources().getColor(R.color.crafterRed));
    }

    /**
     * Shows a progress dialog, copies the form values and the current user's uid and name into
     * share, then hands it to PortfolioModel with a success/error listener.
     */
    private void done(String title, String link, String description, String type) {
        ProgressDialog.show(getContext());

        share.title = title;
        share.link = link;
        share.type = type;
        share.description = description;
        share.userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        share.name = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();

        PortfolioModel.getInstance(getContext()).uploadContentToPortfolio(
                share,
                new BaseViewModel.OnResponseReceivedListener() {

                    @Override
                    public void onResponseReceived(Object response) {

                        sendDataToAnalytics();

                        // The server's response is cast to Share and only its id is kept on the
                        // local item.
                        share.id = ((Share) response).id;

                        ProgressDialog.hide(getContext());

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                        // The type string is used as is, so a video upload is titled "video
                        // Published".
                        alertDialogBuilder.setTitle(selectedTab + " Published");
                        alertDialogBuilder.setMessage(selectedTab + " uploaded successfully");
                        alertDialogBuilder.setCancelable(true)
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        showMainActivity();
                                    }
                                });
                        AlertDialog alert = alertDialogBuilder.create();
                        alert.show();
                    }

                    @Override
                    public void onError(Object error) {
                        // Only re-enables sending so the user can retry; no error message is shown
                        // here.
                        enableMoreClickedListener();
                    }
                });
        ProgressDialog.hide(getContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Ignores requestCode and grantResults and re-checks the permission directly. If it is now
        // granted, showPickImage takes the branch that opens the gallery.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(getContext(),
                    "Please grant write to external storage permission" +
                            " to pick a picture", Toast.LENGTH_SHORT).show();

        } else {
            showPickImage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, including a cancelled pick or a different request code, shows the
        // "haven't picked" toast. An exception while showing the thumbnail shows a generic toast
        // instead.
        try {
            // When an Image is picked
            if (requestCode == RESULT_LOAD_IMG && resultCode == Activity.RESULT_OK
                    && null != data) {

                // for enabling the publish button.
                enableMoreClickedListener();

                // Get the Image from data
                Uri imageUri = data.getData();

                showImageThumbnail(imageUri);
            } else {
                Toast.makeText(getContext(), "You haven't picked Image",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Hides the URL preview, shows the image view sized square (height set to its current width,
     * so 300 px wide gives 300 px tall), loads the picked URI into it and stores the URI string as
     * the link to upload.
     */
    private void showImageThumbnail(Uri imageUri) {

        progressBar.setVisibility(View.VISIBLE);
        imageThumbnail = (SimpleDraweeView) findViewById(R.id.selected_media_thumbnail);
        videoThumbnailLayout = (LinearLayout) findViewById(R.id.url_preview_container);
        videoThumbnailLayout.setVisibility(View.GONE);
        imageThumbnail.setVisibility(View.VISIBLE);
        int width = imageThumbnail.getWidth();
        imageThumbnail.requestLayout();
        imageThumbnail.getLayoutParams().height = width;
        ImageUtils.displayImageFromUrl(getContext(), imageUri.toString(), imageThumbnail);
        progressBar.setVisibility(View.GONE);
        share.link = imageUri.toString();
    }

    /**
     * Keeps the preview container invisible, still taking its space, until the preview info
     * arrives. It then fills title, description and image and shows the container.
     */
    private void showUrlPreview(String link) {

        progressBar.setVisibility(View.VISIBLE);
        imageThumbnail = (SimpleDraweeView) findViewById(R.id.selected_media_thumbnail);
        videoThumbnailLayout = (LinearLayout) findViewById(R.id.url_preview_container);
        videoThumbnailLayout.setVisibility(View.INVISIBLE);

        WebUtils.getPreviewUrl(link, new UrlPreviewInfo.Listener() {
            @Override
            public void onSuccess(UrlPreviewInfo urlPreviewInfo) {

                try {
                    TextView pTitle = (TextView) findViewById(R.id.text_url_preview_title);
                    TextView pDescription = (TextView) findViewById(R.id.text_url_preview_description);
                    ImageView pImage = (ImageView) findViewById(R.id.image_url_preview_main);
                    pTitle.setText(urlPreviewInfo.getTitle());
                    pDescription.setText(urlPreviewInfo.getDescription());
                    Log.i(AuthenticatedActivity.TAG, urlPreviewInfo.getImageUrl());

                    pImage.requestLayout();
                    int width = pImage.getWidth();
                    Log.i(AuthenticatedActivity.TAG, "width= " + width);
                    // The preview image is sized 16:9 from its width: a width of 640 gives a
                    // height of 640 × 0.5625 = 360.
                    double ratio = (9d / 16d);
                    Log.i(AuthenticatedActivity.TAG, "ratio= " + ratio);
                    double height = width * ratio;
                    Log.i(AuthenticatedActivity.TAG, "height= " + height);
                    pImage.getLayoutParams().height = (int) height;
                    ImageUtils.displayImageFromUrl(getContext(), urlPreviewInfo.getImageUrl(), pImage);
                    progressBar.setVisibility(View.GONE);
                    videoThumbnailLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // A failure while filling the preview is only printed, and the container stays
                    // invisible.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                Toast.makeText(getContext(), "Some error", Toast.LENGTH_SHORT).show();
            }
        });

        // Runs as soon as the preview request starts, not in the callback, so the image thumbnail
        // is hidden right away.
        imageThumbnail.setVisibility(View.GONE);

    }

    private void sendDataToAnalytics() {
        AnalyticsModel.getInstance(getContext()).logUploadToPortfolio(FirebaseAuth.getInstance()
                .getCurrentUser().getUid(), FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
    }

    /**
     * Returns this activity for ActivityCompat.requestPermissions, which takes an Activity.
     */
    private ContentUploadActivityV2 getActivity() {
        return this;
    }
}
