// Stand-in for the YouTube player (a player is not rebuilt): a fragment that shows which video it
// holds and whether it plays, and hands the app a player at once.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider, YouTubePlayer {
    private TextView screen;
    private String videoId;
    private boolean playing;
    private PlayerStyle style = PlayerStyle.DEFAULT;

    /**
     * The developer key is ignored and success is always posted to the main thread, whereas the
     * real player contacts the YouTube service and can report a failure.
     */
    public void initialize(String developerKey, OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(this, this, false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setGravity(Gravity.CENTER);
        screen.setBackgroundColor(0xFF000000);
        screen.setTextColor(0xFFFFFFFF);
        show();
        return screen;
    }

    private void show() {
        if (screen != null) {
            screen.setText(videoId == null ? "No video" : (playing ? "Playing " : "Paused ") + videoId);
        }
    }

    @Override
    public void cueVideo(String videoId) {
        this.videoId = videoId;
        playing = false;
        show();
    }

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        play();
    }

    @Override
    public void play() {
        playing = videoId != null;
        show();
    }

    @Override
    public void pause() {
        playing = false;
        show();
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
        // The style is only stored here and never changes what the view shows.
        this.style = style;
    }
}
