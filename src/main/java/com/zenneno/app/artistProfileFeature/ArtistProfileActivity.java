/*
 * Shows an artist's profile: a header with name, profession, location, bio, avatar and follower
 * counts, above a tabbed pager of image, video and audio portfolio items. onCreate sets up the
 * toolbar and header and starts a profile fetch for the user named by the "artist" extra, or for
 * the signed-in user when that extra is absent. Only once the profile arrives does setupTabLayout
 * build the pages from the profession's allowed share types and fetch the portfolio, handing each
 * Share to one of three fragments by its type. Later edits and deletions reach the same fragments
 * through EventBus listeners, the Firebase child listener in getSharesV2 and the full-screen
 * viewer's result. The follow and invite actions call view models, and the invite flow goes out to
 * CollaborationChooserActivity and comes back through onActivityResult. The currentProfile field
 * is the state that nearly all of these read.
 */
package com.zenneno.app.artistProfileFeature;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneno.app.CollaborationChooserActivity;
import com.zenneno.app.DocumentViewerActivity;
import com.zenneno.app.FullVideoScreeenActivity;
import com.zenneno.app.EventUtil.Event;
import com.zenneno.app.EventUtil.EventBus;
import com.zenneno.app.HomeViewPagerAdapter;
import com.zenneno.app.InviteActivity;
import com.zenneno.app.R;
import com.zenneno.app.RESTModels.ProfileModel;
import com.zenneno.app.ViewModels.AnalyticsModel;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.PortfolioModel;
import com.zenneno.app.ViewModels.ProjectsModel;
import com.zenneno.app.common.ui.AuthenticatedActivity;
import com.zenneno.app.common.ui.BottomSheet;
import com.zenneno.app.common.ui.CircleProgressBarDrawable;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.firebaseModels.ChildEventListenerAdapter;
import com.zenneno.app.firebaseModels.FirebaseListenerTracker;
import com.zenneno.app.firebaseModels.OnDataReceivedListener;
import com.zenneno.app.firebaseModels.SharesModel;
import com.zenneno.app.firebaseModels.UserModel;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.Share;
import com.zenneno.app.sendbird.utils.PhotoViewerActivity;
import com.zenneno.app.settingsFeature.SettingsActivity;
import com.zenneno.app.util.Constant;
import com.zenneno.app.util.TypefaceUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for its own buttons and toolbar icons, and serves as the interaction listener for
 * the three portfolio fragments, whose callback here does nothing.
 */
public class ArtistProfileActivity extends AuthenticatedActivity implements View.OnClickListener,
        ArtistProfileAudiosFragment.OnFragmentInteractionListener,
        ArtistProfileImagesFragment.OnFragmentInteractionListener,
        ArtistProfileVideosFragment.OnFragmentInteractionListener {
    /**
     * On launch this key carries the user id of the profile to show. The same key is reused to
     * pass currentProfile.toString() to CollaborationChooserActivity.
     */
    public static final String INTENT_KEY_ARTIST = "artist";
    public static final String INTENT_KEY_DEFAULT_FRAGMENT = "defaultFragment";

    /**
     * Values for INTENT_KEY_DEFAULT_FRAGMENT. setDefaultFragment maps them to pager positions 0, 1
     * and 2.
     */
    public static final int IMAGES_FRAGMENT = 1;
    public static final int VIDEOS_FRAGMENT = 2;
    public static final int AUDIOS_FRAGMENT = 3;
    public static final String ACTIVITY_ID = "com.zenneno.app.artistProfileFeature.ArtistProfileActivity";

    public static final String TAG = ArtistProfileActivity.class.getCanonicalName();

    Uri profileUri;

    private static final int MAX_WIDTH = 1024;
    private static final int MAX_HEIGHT = 768;


    public ViewPager viewPager;
    /**
     * Starts as an empty Profile so getProfileDetailsFromIntent can set its id before the fetch
     * returns. getProfileDetailsREST then replaces it with the fetched profile. Follow, invite,
     * settings and the avatar event all read or write this object.
     */
    Profile currentProfile = new Profile();
    ArrayList<Share> imagesList;
    ArrayList<Share> videosList;
    ArrayList<Share> audiosList;
    /**
     * These are created anew in setupViewPager on each successful profile fetch. The share routing
     * methods call straight into them, so they stay null until the first fetch succeeds.
     */
    ArtistProfileImagesFragment imagesFragment;
    ArtistProfileVideosFragment videosFragment;
    ArtistProfileAudiosFragment audiosFragment;
    /**
     * Holds the Firebase listener from whichever of getShares or getSharesV2 ran last.
     */
    ChildEventListener listener;
    private Toolbar toolbar;
    private ImageButton backIcon;
    private View moreIcon;
    private TextView title;
    private TabLayout tabLayout;
    /**
     * Kept in fields so unSubscribeEvents can hand the EventBus the same instances that were
     * subscribed.
     */
    EventBus.Listener profileEventListener;
    EventBus.Listener shareEventListener;
    /**
     * Set by the PROFILE_AVATAR_UPDATED event and cleared by onResume after the avatar is
     * reapplied.
     */
    boolean isProfileAvatarUpdated = false;

    private SimpleDraweeView artistImage;
    private TextView artistName;
    private TextView artistLocation;
    private TextView artistProfession;
    private TextView artistDescription;
    private Button followButton;
    private TextView followText;
    private TextView followersCount;
    private TextView followersText;

    private TextView followingCount;
    private TextView followingText;

    private TextView projectText;
    private Button inviteButton;
    private View followingView;
    private View followersView;
    /**
     * True when the profile shown is the signed-in user's, which lets the more icon open the
     * settings sheet. initToolbar first sets it from the "same_profile" extra, then
     * initProfileViews overwrites it from the resolved user id.
     */
    private boolean sameProfile = false;

    private String TAG_IMAGE_CONTENT = "IMAGE";
    private String TAG_VIDEO_CONTENT = "VIDEO";
    private String TAG_AUDIO_CONTENT = "AUDIO";
    /**
     * Passed to the one-argument setTextSize, which Android treats as scaled pixels.
     */
    private int ICON_FONT_SIZE = 18;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_profile);
        // initToolbar must run before initProfileViews, because the latter hides moreIcon for
        // other users and overrides the sameProfile value the toolbar set.
        initToolbar();
        Log.i("TAG", "on create() ----------------------------------------");
        initProfileViews();
        // The pager gets its adapter only later, in setupTabLayout, which the profile callback
        // runs.
        viewPager = (ViewPager) findViewById(R.id.new_project_viewpager);
        // A limit of 4 covers all three possible pages, so every fragment stays alive once created
        // and keeps the shares added to it.
        viewPager.setOffscreenPageLimit(4);
        tabLayout = (TabLayout) findViewById(R.id.new_project_tab_layout);
        // Tabs mirror the adapter's pages, so none exist until setupViewPager sets an adapter.
        tabLayout.setupWithViewPager(viewPager);
        // The matching unsubscribe happens in onDestroy.
        subscribeEvents();
    }

    private void setDefaultFragment() {

        // -1 is used when the extra is missing, and it matches none of the constants, so the page
        // that setupTabLayout chose stays put.
        int defaultFragment = getIntent().getIntExtra(INTENT_KEY_DEFAULT_FRAGMENT, -1);
        if (defaultFragment == IMAGES_FRAGMENT) {
            // These are fixed positions that follow the image, video, audio order of the fallback
            // pages. A profession-specific list from PortfolioRules may order or count the pages
            // differently.
            viewPager.setCurrentItem(0);
        } else if (defaultFragment == VIDEOS_FRAGMENT) {
            viewPager.setCurrentItem(1);
        } else if (defaultFragment == AUDIOS_FRAGMENT) {
            viewPager.setCurrentItem(2);
        }
    }

    private void initProfileViews() {
        Log.i("TAG", "init Profile views() ----------------------------------------");
        artistImage = (SimpleDraweeView) findViewById(R.id.artist_image);
        artistName = (TextView) findViewById(R.id.artist_name);
        artistLocation = (TextView) findViewById(R.id.artist_location);
        artistProfession = (TextView) findViewById(R.id.artist_profession);
        artistDescription = (TextView) findViewById(R.id.artist_description);

        followButton = (Button) findViewById(R.id.artist_follow_button);
        TypefaceUtil.applyRobotoFont(followButton, this);
        inviteButton = (Button) findViewById(R.id.artist_invite_button);
        TypefaceUtil.applyRobotoFont(inviteButton, this);
        followButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);

        followersCount = (TextView) findViewById(R.id.artist_followers_count);
        followersText = (TextView) findViewById(R.id.artist_followers_label);

        followingCount = (TextView) findViewById(R.id.artist_following_count);
        followingText = (TextView) findViewById(R.id.artist_following_label);
        followersView = findViewById(R.id.followers_layout);
        followingView = findViewById(R.id.following_layout);
        // A missing extra means the signed-in user's own profile, taken from FirebaseAuth.
        String userId = getIntent().getStringExtra(INTENT_KEY_ARTIST);
        if (userId == null) {
            userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }
        Log.i("ArtistProfileActivity:", "init: UserId = " + userId);
        // After the fallback above, the else branch runs only when FirebaseAuth also returned a
        // null uid.
        if (userId != null) {
            // Own profile: it is fetched by the auth uid, and follow and invite are hidden. Anyone
            // else: getProfileDetailsFromIntent fetches it, and the more icon becomes INVISIBLE,
            // which keeps its space in the toolbar.
            if (Profile.isItMe(userId)) {
                getProfileDetailsREST(FirebaseAuth.getInstance().getCurrentUser().getUid());
                followButton.setVisibility(View.GONE);
                inviteButton.setVisibility(View.GONE);
                sameProfile = true;
            } else {
                getProfileDetailsFromIntent();
                sameProfile = false;
                moreIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            getProfileDetailsREST(FirebaseAuth.getInstance().getCurrentUser().getUid());
            Log.i("ArtistProfileActivity:", "init: UserId = " + userId);
            followButton.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
            sameProfile = true;
        }
        // Click handlers for the follower and following counts are attached only for the user's
        // own profile.
        setupFollowersLayouts(userId);
    }

    /**
     * Sets the id on the placeholder profile first, so actions that read currentProfile.id have it
     * before the fetch completes.
     */
    private void getProfileDetailsFromIntent() {
        String userId = getIntent().getStringExtra(INTENT_KEY_ARTIST);
        currentProfile.id = userId;
        getProfileDetailsREST(userId);
    }


    public void setupFollowersLayouts(final String userId) {
        if (Profile.isItMe(userId)) {
            // One listener serves both layouts and tells them apart by view id. On other users'
            // profiles the layouts get no listener at all.
            View.OnClickListener showFollowFollowingListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.following_layout:
                            showFollowFollowingList(false);
                            break;
                        case R.id.followers_layout:
                            showFollowFollowingList(true);
                            break;
                    }
                }

            };

            followingView.setOnClickListener(showFollowFollowingListener);
            followersView.setOnClickListener(showFollowFollowingListener);
        }
    }

    /**
     * Only the boolean goes into the intent. true asks FollowFollowingActivity to start on
     * followers, false on following. No user id is passed.
     */
    protected void showFollowFollowingList(boolean startFollowersFirst) {
        Intent intent = new Intent(getContext(), FollowFollowingActivity.class);
        intent.putExtra(FollowFollowingActivity.KEY_FOLLOW_OR_FOLLOWING, startFollowersFirst);
        startActivity(intent);

    }

    /**
     * Sends the opposite of the current isFollowing state. On success a non-null response is cast
     * to int as the new follower count, then isFollowing flips and the label follows it. Example:
     * isFollowing false sends true; a response of 12 shows "12", sets isFollowing true and
     * relabels the button "- Unfollow".
     */
    public void follow(final View view) {
        showProgress();
        // The button stays disabled until a callback arrives, so a second tap cannot send the same
        // toggle before isFollowing flips.
        view.setEnabled(false);
        ProfileModel.getInstance(getContext())
                .follow(currentProfile.id, !currentProfile.isFollowing, new BaseViewModel.OnResponseReceivedListener() {
                    @Override
                    public void onResponseReceived(Object response) {
                        hideProgress();
                        if (response != null) {
                            currentProfile.followers = (int) response;
                            followersCount.setText("" + currentProfile.followers);
                        }
                        currentProfile.isFollowing = !currentProfile.isFollowing;
                        ((TextView) view).setText(currentProfile.isFollowing ? "- Unfollow" : "+ Follow");
                        view.setEnabled(true);

                    }

                    @Override
                    public void onError(Object error) {
                        // On error the follow state and label are left as they were; only the
                        // button is re-enabled.
                        hideProgress();
                        view.setEnabled(true);
                    }
                });

    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.artist_profile_toolbar);
        setSupportActionBar(toolbar);
        title = (TextView) toolbar.findViewById(R.id.title);
        title.setText("Profile");
        backIcon = (ImageButton) toolbar.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);
        moreIcon = toolbar.findViewById(R.id.ic_more);
        // True only when the extras contain a "same_profile" string equal to "true" in any letter
        // case. No intent or no extras gives false.
        sameProfile = getIntent() != null && getIntent().getExtras() != null && "true".equalsIgnoreCase(getIntent().getExtras().getString("same_profile"));
        moreIcon.setOnClickListener(this);

    }


    private void setupTabLayout() {
        // The adapter must be set first, because getTabAt below only finds tabs that
        // setupWithViewPager made from adapter pages.
        setupViewPager(viewPager);
        // The three custom tab views come from the same layout and differ only in their icon
        // glyph.
        RelativeLayout imageTabContent = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView imageTabIcon = (TextView) imageTabContent.findViewById(R.id.tab_icon);
        imageTabIcon.setText(R.string.ic_image_v6);
        imageTabIcon.setTextSize(ICON_FONT_SIZE);
        TypefaceUtil.applyIconFontV6(imageTabIcon, getContext());

        RelativeLayout videoTabContent = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView videoTabIcon = (TextView) videoTabContent.findViewById(R.id.tab_icon);
        videoTabIcon.setText(R.string.ic_video_v6);
        videoTabIcon.setTextSize(ICON_FONT_SIZE);
        TypefaceUtil.applyIconFontV6(videoTabIcon, getContext());

        RelativeLayout audioTabContent = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView audioTabIcon = (TextView) audioTabContent.findViewById(R.id.tab_icon);
        audioTabIcon.setText(R.string.ic_audio_v6);
        audioTabIcon.setTextSize(ICON_FONT_SIZE);
        TypefaceUtil.applyIconFontV6(audioTabIcon, getContext());
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this,R.color.crafterRedLight));

        try {
            if (currentProfile != null) {
                List<String> supportedShareTypesForProfession = PortfolioRules.getAllowedShareTypesForProfession(currentProfile.profession);
                // tabOrder counts only recognised type names, and setupViewPager skips the same
                // unknown names, so tab indexes line up with pages. Example: ["video","audio"]
                // puts video on tab 0 and audio on tab 1.
                int tabOrder = 0;
                if(supportedShareTypesForProfession != null) {
                    // tabs follow the order of the allowed share types
                    for (String shareTypeName : supportedShareTypesForProfession) {
                        if (shareTypeName.equals("image")) {
                            tabLayout.getTabAt(tabOrder++).setCustomView(imageTabContent);
                        } else if (shareTypeName.equals("video")) {
                            tabLayout.getTabAt(tabOrder++).setCustomView(videoTabContent);
                        } else if (shareTypeName.equals("audio")) {
                            tabLayout.getTabAt(tabOrder++).setCustomView(audioTabContent);
                        }
                    }
                    // With fewer than two entries the selection indicator is hidden; a single-type
                    // portfolio shows no underline.
                    if(supportedShareTypesForProfession.size() < 2){
                        tabLayout.setSelectedTabIndicatorHeight(0);
                    }
                }
                else{
                    // A null list falls back to all three tabs in fixed order, the same order
                    // setupViewPager uses.
                    tabLayout.getTabAt(0).setCustomView(imageTabContent);
                    tabLayout.getTabAt(1).setCustomView(videoTabContent);
                    tabLayout.getTabAt(2).setCustomView(audioTabContent);
                }

            } else {
                tabLayout.getTabAt(0).setCustomView(imageTabContent);
                tabLayout.getTabAt(1).setCustomView(videoTabContent);
                tabLayout.getTabAt(2).setCustomView(audioTabContent);
            }
        } catch (Exception e) {
            // Any failure while assigning custom views is printed and skipped, so page selection
            // and the share fetch below still run.
            e.printStackTrace();
        }
        // Moving to page 1 and back leaves the pager on the first page. setDefaultFragment may
        // then move it to the page the intent asked for.
        viewPager.setCurrentItem(1);
        viewPager.setCurrentItem(0);
        setDefaultFragment();
        // Shares are fetched only now, after the fragments exist, because onShareItemCreated calls
        // into them.
        getSharesREST(currentProfile.id);
    }

    /**
     * Builds new lists and fragments on every call and adds pages in the order of the profession's
     * allowed share types. Fragments for types not in the list are still created but get no page.
     */
    private void setupViewPager(ViewPager viewPager) {
        imagesList = new ArrayList<>();
        videosList = new ArrayList<>();
        audiosList = new ArrayList<>();
        imagesFragment = new ArtistProfileImagesFragment();
        videosFragment = new ArtistProfileVideosFragment();
        audiosFragment = new ArtistProfileAudiosFragment();
        HomeViewPagerAdapter viewPagerAdapter = new HomeViewPagerAdapter(getSupportFragmentManager());
        if (currentProfile != null) {
            List<String> supportedShareTypesForProfession = PortfolioRules.getAllowedShareTypesForProfession(currentProfile.profession);
            if (supportedShareTypesForProfession != null) {
                for (String shareTypeList : supportedShareTypesForProfession) {
                    if (shareTypeList.equals("image")) {
                        viewPagerAdapter.addFrag(imagesFragment, TAG_IMAGE_CONTENT);
                    } else if (shareTypeList.equals("video")) {
                        viewPagerAdapter.addFrag(videosFragment, TAG_VIDEO_CONTENT);
                    } else if (shareTypeList.equals("audio")) {
                        viewPagerAdapter.addFrag(audiosFragment, TAG_AUDIO_CONTENT);
                    }
                }
            } else {
                viewPagerAdapter.addFrag(imagesFragment, TAG_IMAGE_CONTENT);
                viewPagerAdapter.addFrag(videosFragment, TAG_VIDEO_CONTENT);
                viewPagerAdapter.addFrag(audiosFragment, TAG_AUDIO_CONTENT);
            }
        } else {
            viewPagerAdapter.addFrag(imagesFragment, TAG_IMAGE_CONTENT);
            viewPagerAdapter.addFrag(videosFragment, TAG_VIDEO_CONTENT);
            viewPagerAdapter.addFrag(audiosFragment, TAG_AUDIO_CONTENT);
        }
        viewPager.setAdapter(viewPagerAdapter);
    }

    /**
     * Fetches the project count of the signed-in user, not of the artist being viewed, and casts
     * the response to Long. The progress dialog shown here is hidden in checkAndInvite or in
     * onError.
     */
    private void inviteREST() {
        ProgressDialog.show(getContext());
        com.zenneno.app.ViewModels.ProfileModel.getInstance(getContext()).getProjectCount(FirebaseAuth.getInstance().getCurrentUser().getUid(), new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object response) {
                checkAndInvite((Long) response);
            }

            @Override
            public void onError(Object error) {
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                ProgressDialog.hide(getContext());
            }
        });
    }

    /**
     * A null count opens the chooser without checking the limit. Otherwise the chooser opens only
     * when count <= PROJECT_COUNT_LIMIT, so a count equal to the limit is still allowed; above it
     * a toast names the artist.
     */
    private void checkAndInvite(Long projectCount) {
        if (projectCount != null) {
            if (projectCount <= Constant.Profile.PROJECT_COUNT_LIMIT) {
                Intent intent = new Intent(getContext(), CollaborationChooserActivity.class);
                intent.putExtra(INTENT_KEY_ARTIST, currentProfile.toString());

                // The request code must match the check in onActivityResult, which reads the
                // chosen project from the result.
                startActivityForResult(intent, CollaborationChooserActivity.REQUEST_CODE);
            } else {
                Toast.makeText(getContext(), currentProfile.name + " " + getString(R.string.project_invite_picker_project_limit_exceeded), Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent intent = new Intent(getContext(), CollaborationChooserActivity.class);
            intent.putExtra(INTENT_KEY_ARTIST, currentProfile.toString());

            startActivityForResult(intent, CollaborationChooserActivity.REQUEST_CODE);
        }
        // Reached on every branch above, so the dialog from inviteREST is always closed here.
        ProgressDialog.hide(getContext());
    }

    /**
     * Counts projects for the viewed artist through Firebase under the tracker id
     * "InviteTrackerId". Listeners under that id are removed only when a non-null count arrives.
     */
    private void invite() {
        ProgressDialog.show(getContext());
        UserModel.getProjectCount("InviteTrackerId", currentProfile.id, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                if (object != null) {
                    long count = (long) object;
                    if (count <= Constant.Profile.PROJECT_COUNT_LIMIT) {
                        Intent intent = new Intent(getContext(), CollaborationChooserActivity.class);
                        intent.putExtra(INTENT_KEY_ARTIST, currentProfile.toString());

                        startActivityForResult(intent, CollaborationChooserActivity.REQUEST_CODE);
                    } else {
                        Toast.makeText(getContext(), currentProfile.name + " " + getString(R.string.project_invite_picker_project_limit_exceeded), Toast.LENGTH_SHORT).show();
                    }
                    FirebaseListenerTracker.killThemAll("InviteTrackerId");
                } else {
                    Intent intent = new Intent(getContext(), CollaborationChooserActivity.class);
                    intent.putExtra(INTENT_KEY_ARTIST, currentProfile.toString());

                    startActivityForResult(intent, CollaborationChooserActivity.REQUEST_CODE);
                }
                ProgressDialog.hide(getContext());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser's result carries the chosen project as ProjectData JSON under "setProjectId".
        if (requestCode == CollaborationChooserActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            String json = data.getStringExtra("setProjectId");
            // Gson turns the JSON back into ProjectData, whose id and projectMeta.title
            // inviteUserToProjectREST uses.
            ProjectData projectData = new Gson().fromJson(json, ProjectData.class);
            inviteUserToProjectREST(projectData);
        }
        // The full screen's result carries a share JSON and an action. Only "delete" and "edit"
        // are acted on.
        if(requestCode == FullVideoScreeenActivity.REQUEST_CODE && resultCode == RESULT_OK){
            String action = data.getStringExtra("action");
            String shareJSON = data.getStringExtra("share");
            // Parses the share JSON once so either action can use it.
            Share share = Share.newInstance(shareJSON);
            // Two independent checks: any action other than "delete" or "edit" changes nothing.
            if(action.equals("delete")){
                onShareItemDeleted(share);
            }
            if(action.equals("edit")){
                onShareItemEdited(share);
            }
        }
    }

    /**
     * Invites the viewed artist, currentProfile.id, to the chosen project. Both outcomes close the
     * progress dialog, and the success toast quotes the project title.
     */
    private void inviteUserToProjectREST(final ProjectData projectData) {
        ProgressDialog.show(getContext());
        ProjectsModel.getInstance(getContext()).inviteUserToProject(currentProfile.id, projectData.id, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object response) {
                ProgressDialog.hide(getContext());
                Toast.makeText(getContext(),
                        "You’ve successfully indicated interest in " + currentProfile.name + " for " + projectData.projectMeta.title, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Object error) {
                ProgressDialog.hide(getContext());
                Toast.makeText(getContext(),
                        "Error inviting user to projectMeta. Please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The Firebase form writes the invite under both the user and the project, then confirms with
     * the same message as the REST path.
     */
    private void inviteUserToProjectFirebase(ProjectData projectData) {
        UserModel.insertProjectInvite(currentProfile.id, projectData.id);
        com.zenneno.app.firebaseModels.ProjectsModel.insertProjectInvite(currentProfile.id, projectData.id);
        Toast.makeText(this,
                "You’ve successfully indicated interest in " + currentProfile.name + " for " + projectData.projectMeta.title, Toast.LENGTH_SHORT).show();
    }



    /**
     * The back icon finishes the activity, follow toggles following, and invite starts the REST
     * project-count check.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.artist_follow_button:
                follow(view);
                break;
            case R.id.artist_invite_button:
                inviteREST();
                break;
            case R.id.ic_more:
                // Only the user's own profile gets the options sheet. For others the icon is
                // invisible and a click does nothing.
                if (sameProfile) {
                    // These ids are the tappable rows in the sheet layout, and the callback below
                    // switches on the same ids.
                    int[] optionsIds = {R.id.settings_layout, R.id.invite_user_layout, R.id.privacy_policy_layout, R.id.terms_layout};
                    new BottomSheet(this, R.layout.artist_profile_same_profile_bottomsheet, optionsIds, new BottomSheet.OnMenuOptionSelected() {
                        @Override
                        public void onMenuOptionSelected(View view) {
                            switch (view.getId()) {
                                case R.id.invite_user_layout:
                                    startActivity(new Intent(ArtistProfileActivity.this, InviteActivity.class));
                                    break;

                                case R.id.settings_layout:
                                    Intent intent = new Intent(ArtistProfileActivity.this, SettingsActivity.class);
                                    // SettingsActivity receives the profile as the string from
                                    // currentProfile.toString() under "profile".
                                    intent.putExtra("profile", currentProfile.toString());
                                    startActivity(intent);
                                    break;
                                case R.id.privacy_policy_layout:
                                    Intent privacyPolicyIntent = new Intent(ArtistProfileActivity.this, DocumentViewerActivity.class);
                                    // DocumentViewerActivity is told which document to show by
                                    // "type": 1 comes from the privacy row, 2 from the terms row.
                                    privacyPolicyIntent.putExtra("type", 1);
                                    startActivity(privacyPolicyIntent);
                                    break;
                                case R.id.terms_layout:
                                    Intent tncPolicyIntent = new Intent(ArtistProfileActivity.this, DocumentViewerActivity.class);
                                    tncPolicyIntent.putExtra("type", 2);
                                    startActivity(tncPolicyIntent);
                                    break;
                            }
                        }
                    }).show();
                }

                break;
        }
    }


    /**
     * On a non-null profile this replaces currentProfile, resets its id to the requested id,
     * builds the tabs (which starts the share fetch) and fills the header. A null profile only
     * shows a toast, so no tabs are built. The progress dialog closes either way.
     */
    private void getProfileDetailsREST(final String userId) {
        ProgressDialog.show(this);

        com.zenneno.app.ViewModels.ProfileModel.getInstance(getContext()).getProfile(userId, new com.zenneno.app.ViewModels.ProfileModel.OnProfileDataReceived() {
            @Override
            public void onProfileDataReceived(Profile profile) {
                if (profile != null) {
                    currentProfile = profile;
                    currentProfile.id = userId;
                    setupTabLayout();
                    setArtistParameters(currentProfile);
                    // Profile views are logged to analytics only when viewing someone else.
                    if(!Profile.isItMe(currentProfile.id)) {
                        sendToAnalytics(currentProfile.name,currentProfile.id);
                    }
                } else {
                    Toast.makeText(getContext(), "Error Fetching user data", Toast.LENGTH_SHORT).show();
                }
                ProgressDialog.hide(getContext());
            }
        });

    }

    /**
     * Also called from PROFILE_UPDATED events with a profile other than currentProfile. The follow
     * label, though, always reads currentProfile.isFollowing.
     */
    public void setArtistParameters(final Profile profile) {
        Log.i("ArtistProfileActivity:", "setArtistParameters");
        artistName.setText(profile.name);
        artistDescription.setText(profile.aboutYou);

        // Prefixing "" makes a String, so the CharSequence overload of setText is used and not the
        // int one, which would treat the count as a resource id.
        followersCount.setText("" + profile.followers);
        followingCount.setText("" + profile.following);
        artistProfession.setText(profile.profession);
        artistLocation.setText(profile.location);
        // Without an avatar, neither the image nor the tap-to-enlarge listener is set.
        if (profile.avatar != null) {
            artistImage.setImageURI(Uri.parse(profile.avatar));
            artistImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), PhotoViewerActivity.class);
                    intent.putExtra("url", profile.avatar);
                    intent.putExtra("type", "image");
                    startActivity(intent);
                }
            });
        }
        // Fresco shows this circular progress drawable while the avatar loads.
        artistImage.getHierarchy().setProgressBarImage(new CircleProgressBarDrawable());
        followButton.setText(currentProfile.isFollowing ? "- Unfollow" : "+ Follow");
    }

    /**
     * Firebase calls back once per share. Each non-null share goes to its type's fragment, and
     * unrecognised types are ignored. The returned handle is kept in listener.
     */
    public void getShares(String userId) {
        Log.i("ArtistActivity", "getShares()");
        listener = SharesModel.getProfileShares(userId, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                Share share = (Share) object;
                if (share != null) {
                    if (share.type.equals("image")) {
                        Log.i("ArtistActivity", "type=image");
                        imagesFragment.addImageToList(share);
                    } else if (share.type.equals("video")) {
                        videosFragment.addVideoToList(share);
                    } else if (share.type.equals("audio")) {
                        Log.i("ArtistActivity", "type=audio --- " + share.toString());
                        audiosFragment.addAudioToList(share);
                    }
                }
            }
        });
    }

    /**
     * A child listener covering the full lifecycle: added shares go to the fragments, changed ones
     * go through onShareItemEdited, and removed ones through onShareItemDeleted.
     * SharesModel.getProfileSharesV2 registers it.
     */
    public void getSharesV2(String userId) {
        Log.i("ArtistActivity", "getShares()");
        listener = new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Share share = dataSnapshot.getValue(Share.class);
                if (share != null) {
                    if (share.type.equals("image")) {
                        Log.i("ArtistActivity", "type=image");
                        imagesFragment.addImageToList(share);
                    } else if (share.type.equals("video")) {
                        videosFragment.addVideoToList(share);
                    } else if (share.type.equals("audio")) {
                        Log.i("ArtistActivity", "type=audio --- " + share.toString());
                        audiosFragment.addAudioToList(share);
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                super.onChildChanged(dataSnapshot, s);
                Share share = dataSnapshot.getValue(Share.class);
                onShareItemEdited(share);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                super.onChildRemoved(dataSnapshot);
                Share share = dataSnapshot.getValue(Share.class);
                onShareItemDeleted(share);
            }
        };
        SharesModel.getProfileSharesV2(userId, listener);
    }

    /**
     * The response is cast to ArrayList<Share>, and each non-null item is added through
     * onShareItemCreated. Errors are ignored, so the tabs stay empty.
     */
    public void getSharesREST(String userId) {
        PortfolioModel.getInstance(getContext()).fetchPortfolioContent(userId, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object response) {
                if(response != null){
                    for(Share share : (ArrayList<Share>)response){
                        if(share != null){
                            onShareItemCreated(share);
                        }
                    }

                }
            }

            @Override
            public void onError(Object error) {

            }
        });
    }

    /**
     * Routing matches the lowercase names "image", "video" and "audio" exactly; any other type is
     * dropped.
     */
    public void onShareItemCreated(Share share) {
        if (share.type.equals("image")) {
            Log.i("ArtistActivity", "type=image");
            imagesFragment.addImageToList(share);
        } else if (share.type.equals("video")) {
            videosFragment.addVideoToList(share);
        } else if (share.type.equals("audio")) {
            Log.i("ArtistActivity", "type=audio --- " + share.toString());
            audiosFragment.addAudioToList(share);
        }
    }

    /**
     * Uses the same routing as onShareItemCreated but removes the share. Each fragment decides how
     * a share is matched.
     */
    public void onShareItemDeleted(Share share) {
        if (share.type.equals("image")) {
            Log.i("ArtistActivity", "type=image");
            imagesFragment.removeImageFromList(share);
        } else if (share.type.equals("video")) {
            videosFragment.removeShareFromList(share);
        } else if (share.type.equals("audio")) {
            Log.i("ArtistActivity", "type=audio --- " + share.toString());
            audiosFragment.removeShareFromList(share);
        }
    }

    /**
     * Uses the same routing but replaces the matching share in its fragment.
     */
    public void onShareItemEdited(Share share) {
        if (share.type.equals("image")) {
            Log.i("ArtistActivity", "type=image");
            imagesFragment.updateImageInList(share);
        } else if (share.type.equals("video")) {
            videosFragment.updateShareInList(share);
        } else if (share.type.equals("audio")) {
            Log.i("ArtistActivity", "type=audio --- " + share.toString());
            audiosFragment.updateShareInList(share);
        }
    }


    @Override
    public void onDestroy() {
        // Unsubscribes before super so the EventBus stops calling into a destroyed activity.
        unSubscribeEvents();
        super.onDestroy();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        // The flag set by PROFILE_AVATAR_UPDATED reapplies the new avatar once on return to this
        // screen, then clears.
        if (isProfileAvatarUpdated) {
            Log.i(TAG, "updatingAvatar: " + currentProfile.avatar);
            // The event handler already set the image once. Setting it again here applies the new
            // avatar when the user comes back to this screen.
            artistImage.setImageURI(currentProfile.avatar);
            isProfileAvatarUpdated = false;

        } else {
            Log.i(TAG, "not updated avatar: ");
        }
    }

    public void subscribeEvents() {
        profileEventListener = new EventBus.Listener() {
            @Override
            public void onEvent(int event, Object data) {
                Log.i(TAG, "received event - " + event);
                // PROFILE_UPDATED carries a full Profile to redisplay. PROFILE_AVATAR_UPDATED
                // carries only the new avatar URI as a String.
                if (event == Event.PROFILE_UPDATED) {
                    Profile profile = (Profile) data;
                    setArtistParameters(profile);
                } else if (event == Event.PROFILE_AVATAR_UPDATED) {
                    String avatarUri = (String) data;
                    Log.i(TAG, "received avatar " + avatarUri);
                    if(avatarUri != null) {
                        isProfileAvatarUpdated = true;
                        currentProfile.avatar = avatarUri;
                        artistImage.setImageURI(Uri.parse(avatarUri));
                    }
                }
            }
        };
        shareEventListener = new EventBus.Listener() {
            @Override
            public void onEvent(int event, Object data) {
                Log.i(TAG, "received event - " + event);

                // The cast runs before the event code is checked, so data must be a Share for all
                // three share events.
                Share share = (Share) data;
                if (event == Event.SHARE_ITEM_CREATED) {
                    // newly created shares need no handling here
                } else if (event == Event.SHARE_ITEM_EDITED) {
                    onShareItemEdited(share);

                } else if (event == Event.SHARE_ITEM_DELETED) {
                    onShareItemDeleted(share);

                }
            }
        };
        // The codes here must match those in unSubscribeEvents.
        EventBus.getInstance().subscribe(Event.PROFILE_UPDATED, profileEventListener);
        EventBus.getInstance().subscribe(Event.PROFILE_AVATAR_UPDATED, profileEventListener);
        EventBus.getInstance().subscribe(Event.SHARE_ITEM_CREATED, shareEventListener);
        EventBus.getInstance().subscribe(Event.SHARE_ITEM_EDITED, shareEventListener);
        EventBus.getInstance().subscribe(Event.SHARE_ITEM_DELETED, shareEventListener);

    }

    /**
     * The null checks let this run safely even if subscribeEvents never ran.
     */
    public void unSubscribeEvents() {
        if (profileEventListener != null) {
            EventBus.getInstance().unSubscribe(Event.PROFILE_UPDATED, profileEventListener);
            EventBus.getInstance().unSubscribe(Event.PROFILE_AVATAR_UPDATED, profileEventListener);
        }
        if (shareEventListener != null) {
            EventBus.getInstance().unSubscribe(Event.SHARE_ITEM_CREATED, shareEventListener);
            EventBus.getInstance().unSubscribe(Event.SHARE_ITEM_EDITED, shareEventListener);
            EventBus.getInstance().unSubscribe(Event.SHARE_ITEM_DELETED, shareEventListener);
        }
    }
    /**
     * The arguments go to logProfileViewEvent as id first, then name, the reverse of this method's
     * order.
     */
    private void sendToAnalytics(String name, String id) {
        AnalyticsModel.getInstance(getContext()).logProfileViewEvent(id, name);
    }

}
