/*
 * Hosts the four home tabs in a ViewPager tied to a TabLayout, and plays audio for the rows of
 * MediaRvAdapterV2. onCreate and onNewIntent both pass the launching intent to showNotification,
 * so notification extras show the out-of-project dialog whether the activity is new or reused.
 * Place picker results that arrive here are passed on to the attached fragments. mediaPlayer is
 * the only shared state: playAudio releases any earlier player before it makes a new one, and
 * onDestroy releases it.
 */
package com.zenneno.app;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.zenneno.app.common.ui.CrafterBaseActivity;
import com.zenneno.app.common.ui.GooglePlacesAutoCompleteHandler;
import com.zenneno.app.common.ui.SecureActivity;

import java.io.IOException;

/**
 * The screen the app returns to after sign-in, sign-up and notifications: the feed, search,
 * projects and notifications tabs under the toolbar of CrafterBaseActivity.
 */
public class HomeActivity extends CrafterBaseActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * At most one player at a time; null before the first playAudio and after each stopAudio.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with needNotToBeSecured in onDestroy.
        SecureActivity.makeActivitySecure(this);

        ViewPager viewPager = (ViewPager) findViewById(R.id.home_viewpager);
        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new FeedFragment(), "Feed");
        adapter.addFrag(new SearchFragment(), "Search");
        adapter.addFrag(CollaborationFragmentV2.newInstance(CollaborationFragmentV2.SOURCE_PROJECT_LIST, null), "Projects");
        adapter.addFrag(new NotificationsFragmentV2(), "Notifications");
        // With four pages, a limit of 3 keeps every other tab's fragment alive from any tab, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.home_tab_layout)).setupWithViewPager(viewPager);

        showNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, later getIntent calls would still return the intent that first
        // created the activity.
        setIntent(intent);
        showNotification(intent);
    }

    /**
     * NotificationActionRouter opens Home with the type, message and id of a notification that
     * took the user out of a project.
     */
    private void showNotification(Intent intent) {
        // A plain launch carries no extras or no "type", so it shows nothing.
        if (intent.getExtras() != null && intent.getStringExtra("type") != null) {
            NotificationsFragmentV2.showOutOfProjectDialog(intent.getExtras(), this);
        }
    }

    /**
     * The place picker is started from this activity, so its result is handed on to the fragments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GooglePlacesAutoCompleteHandler.PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            // The picker is started through this activity, so its result lands here and not in the
            // fragment that asked for it; results with other request codes are not passed on.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Releases any current player first, so starting a new clip stops the old one. prepareAsync
     * returns at once and the prepared listener starts playback later; a bad url or an illegal
     * player state is logged and the new player is released.
     */
    public void playAudio(String url) {
        stopAudio();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot play " + url, e);
            stopAudio();
        }
    }

    private void stopAudio() {
        if (mediaPlayer != null) {
            // The field is set to null after release, so a second call, or onDestroy after a
            // failed play, does nothing.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so playback does not outlive the screen.
        stopAudio();
        SecureActivity.needNotToBeSecured(this);
        super.onDestroy();
    }
}
