/*
 * Abstract toolbar screen base that loads the app fonts, installs the subclass layout and wires a
 * shared toolbar. The avatar opens the user's own profile, and the add button starts content
 * upload for a result and removes the upload tooltip. The avatar is first set from the signed-in
 * user's auth photo, then replaced by the avatar from the user's database profile once that read
 * completes. The order matters: the layout must be set before any view lookup, and a signed-in
 * user is required.
 */
package com.zenneno.app.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zenneno.app.ContentUploadActivityV2;
import com.zenneno.app.R;
import com.zenneno.app.artistProfileFeature.ArtistProfileActivity;
import com.zenneno.app.firebaseModels.CustomValueEventListener;
import com.zenneno.app.firebaseModels.ProfileModel;
import com.zenneno.app.model.Profile;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

/**
 * Subclass layouts must contain a toolbar with title, profile and add_project views, plus an
 * artist_image view, or onCreate fails on a null lookup.
 */
public abstract class CrafterBaseActivity extends AuthenticatedActivity {

    protected Toolbar toolbar;
    protected TextView title;
    protected View add_project;
    protected TextView profile;
    protected SimpleDraweeView artistImage;

    /**
     * Request code for the upload screen; subclasses compare it in onActivityResult.
     */
    protected int ACTIVITY_REQUEST_CONTENT_UPLOAD = 10;

    /**
     * Called in onCreate before any view lookup, so it must return a layout that already exists.
     */
    protected abstract int getLayoutResource();

    public Typeface robotoMedium;
    public Typeface crafterIconFont;
    public Typeface crafterFont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Fonts are read from assets on every onCreate; a missing file makes createFromAsset
        // throw.
        robotoMedium= Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        crafterIconFont = Typeface.createFromAsset(getAssets(), "fonts/crafter-icon-font.ttf");
        crafterFont = Typeface.createFromAsset(getAssets(), "fonts/pythagoras.ttf");
        //set the layout
        setContentView(getLayoutResource());

        // Looked up only after setContentView; earlier the lookup would find nothing and
        // setSupportActionBar would get null.
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        artistImage = (SimpleDraweeView) findViewById(R.id.artist_image);
        profile = (TextView) toolbar.findViewById(R.id.profile);

        artistImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra is the string "true", not a boolean, so the profile screen has to read
                // it as a string.
                Intent intent = new Intent(CrafterBaseActivity.this, ArtistProfileActivity.class);
                /*To check if the profile of the same artist is visiting the profile*/
                intent.putExtra("same_profile", String.valueOf(true));
                startActivity(intent);
            }
        });

        //title
        this.title = (TextView) toolbar.findViewById(R.id.title);
        this.title.setTypeface(crafterFont);

        this.add_project = toolbar.findViewById(R.id.add_project);

        this.add_project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CrafterBaseActivity.this, ContentUploadActivityV2.class);
                // Result returns with ACTIVITY_REQUEST_CONTENT_UPLOAD (10) for subclasses to
                // match.
                startActivityForResult(intent, ACTIVITY_REQUEST_CONTENT_UPLOAD);
                //remove the upload tooltip
                TooltipUtil.removeTooltip(TooltipUtil.TOOLTIP_FOR_UPLOAD_CONTENT);
            }

        });

        // The tooltip id must match the id removed in the click handler above.
        TooltipUtil.createToolTip(getActivity(), TooltipUtil.TOOLTIP_FOR_UPLOAD_CONTENT, R.string.tooltip_for_upload_content, this.add_project);

        // Shows the auth photo straight away; getCurrentUser() is dereferenced, so a signed-out
        // user makes onCreate throw.
        artistImage.setImageURI( FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl());
        // Started after the auth photo is set, so the database avatar, when it arrives, overwrites
        // it.
        syncFirebaseAuth();
    }

    public void something() {
        Log.i("TAG", "do something");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setArtistImage (Profile artistProfile) {
        //set the image
        artistImage.setImageURI(artistProfile.avatar);
    }

    /**
     * Reads the current user's profile; a null profile keeps whatever image is already shown.
     */
    public void syncFirebaseAuth () {
        ProfileModel.get(FirebaseAuth.getInstance().getCurrentUser().getUid(), new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Profile profile = dataSnapshot.getValue(Profile.class);
                if(profile != null) {
                    setArtistImage(profile);
                }
            }
        });
    }

    /**
     * Returns the activity itself, as used when creating the upload tooltip.
     */
    public Activity getActivity() {
        return this;
    }

}
