/*
 * Shows a channel's media in three tabs, one each for images, documents and links, each backed by
 * its own fragment. onCreate builds the pager and fragments, attaches the tab bar and swaps the
 * tab labels for custom views. It then reads the channel URL from the "channel_url" intent extra
 * and requests the channel's media. When the reply arrives, each fragment is handed its part of
 * the media.
 */
package com.zenneno.app.sendbird.groupchannel.channelMedia;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenneno.app.CrafterToolbarActivity;
import com.zenneno.app.HomeViewPagerAdapter;
import com.zenneno.app.R;
import com.zenneno.app.UploadAudioContentFragment;
import com.zenneno.app.UploadImageContentFragment;
import com.zenneno.app.UploadVideoContentFragment;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.ChatModel;
import com.zenneno.app.common.ui.AuthenticatedActivity;
import com.zenneno.app.common.ui.SecureActivity;
import com.zenneno.app.model.ChannelMedia;

public class GroupChannelMediaActivity extends CrafterToolbarActivity
        implements UploadImageContentFragment.OnFragmentInteractionListener,
        UploadVideoContentFragment.OnFragmentInteractionListener,
        UploadAudioContentFragment.OnFragmentInteractionListener {

    public ViewPager viewPager;
    private TabLayout tabLayout;
    private String TAG_IMAGE_CONTENT = "IMAGE";
    private String TAG_VIDEO_CONTENT = "VIDEO";
    private String TAG_AUDIO_CONTENT = "AUDIO";
    /**
     * These fields keep the fragments so the response callback can hand each one its list.
     */
    ChannelMediaDocumentsFragment channelMediaDocumentsFragment;
    ChannelMediaImagesFragment channelMediaImagesFragment;
    ChannelMediaLinksFragment channelMediaLinksFragment;
    String channelUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_channel_media);

        initToolbar();

        SecureActivity.makeActivitySecure(this);

        viewPager = (ViewPager) findViewById(R.id.channel_media_viewpager);
        setupViewPager(viewPager);
        setToolbarTitle("Channel Media");
        // A limit of four is more than the three pages, so the pager keeps every fragment alive
        // and their adapters stay in place when the response arrives.
        viewPager.setOffscreenPageLimit(4);
        tabLayout = (TabLayout) findViewById(R.id.channel_media_tab_layout);
        // This creates one tab per pager page, which must happen before setupTabLayout, because
        // that method fetches tabs by index.
        tabLayout.setupWithViewPager(viewPager);
        setupTabLayout();

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.crafterRedLight));
        viewPager.setCurrentItem(1);
        viewPager.setCurrentItem(0);

        // The channel URL is read before the request because the request is made for that URL.
        getChannelUrlFromIntent();
        getChannelMediaREST();
    }

    private void getChannelUrlFromIntent() {
        channelUrl = getIntent().getStringExtra("channel_url");
        Log.i(TAG, channelUrl);
    }

    private void setupTabLayout() {
        RelativeLayout imagesTab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView imagesTabText = (TextView) imagesTab.findViewById(R.id.tab_icon);
        imagesTabText.setText("Images");
        imagesTabText.setTextSize(16);

        RelativeLayout documentsTab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView documentsTabText = (TextView) documentsTab.findViewById(R.id.tab_icon);
        documentsTabText.setText("Documents");
        documentsTabText.setTextSize(16);

        RelativeLayout linksTab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView linksTabText = (TextView) linksTab.findViewById(R.id.tab_icon);
        linksTabText.setText("Links");
        linksTabText.setTextSize(16);

        // getTabAt returns null for a missing index, so if there are fewer than three tabs the
        // exception is caught and printed and the default tab labels stay.
        try {
            tabLayout.getTabAt(0).setCustomView(imagesTab);
            tabLayout.getTabAt(1).setCustomView(documentsTab);
            tabLayout.getTabAt(2).setCustomView(linksTab);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setupViewPager(ViewPager viewPager) {
        channelMediaDocumentsFragment = new ChannelMediaDocumentsFragment();
        channelMediaImagesFragment = new ChannelMediaImagesFragment();
        channelMediaLinksFragment = new ChannelMediaLinksFragment();

        // The order of addFrag sets the page order (images at 0, documents at 1, links at 2), and
        // it must match the tab indices used in setupTabLayout.
        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(channelMediaImagesFragment, TAG_IMAGE_CONTENT);
        adapter.addFrag(channelMediaDocumentsFragment, TAG_VIDEO_CONTENT);
        adapter.addFrag(channelMediaLinksFragment, TAG_AUDIO_CONTENT);

        viewPager.setAdapter(adapter);
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    private void getChannelMediaREST() {
        // The listener gets the reply as a plain Object, which is cast to ChannelMedia.
        ChatModel.getInstance(getContext()).getChannelMedia(channelUrl, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object object) {
                ChannelMedia media = (ChannelMedia) object;

                // A null reply changes nothing, so each tab keeps what it showed before.
                if (media != null) {
                    Log.i(AuthenticatedActivity.TAG, media.toString());

                    // Each fragment shows what it gets in place of what it had. The fragments'
                    // views must already exist at this point, because setMediaList goes through
                    // their adapters.
                    channelMediaImagesFragment.setMediaList(media.images);
                    channelMediaDocumentsFragment.setMediaList(media.files);
                    channelMediaLinksFragment.setMediaList(media.links);
                }

            }

            // An error is ignored, which leaves all three tabs as they were.
            @Override
            public void onError(Object errorMessage) {

            }
        });
    }
}
