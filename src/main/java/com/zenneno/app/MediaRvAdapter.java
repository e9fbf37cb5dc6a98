/*
 * Turns a list of Feeds into RecyclerView rows of two kinds, video rows and audio rows, chosen per
 * item by getItemViewType. Video rows show a thumbnail, title and user name, and tapping the title
 * or the video area opens a full screen activity with the item passed as a Share. Each video row
 * creates its own MediaPlayer when its surface is created and releases it in stopVideo. The
 * adapter keeps the playing row in currentVideoHolder, which surfaceCreated sets and which
 * stopVideo and onViewRecycled clear. The owner must pass scroll events to onScrolled so the
 * playing row stops once its thumbnail leaves the list's area, while audio rows hand their media
 * URL to the host activity's playAudio.
 */
package com.zenneno.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenneno.app.common.ui.BottomSheet;
import com.zenneno.app.common.ui.IconTextView;
import com.zenneno.app.model.Share;
import com.zenneno.app.profiledata.Feeds;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaRvAdapter extends RecyclerView.Adapter<MediaRvAdapter.ViewHolder> {

    /**
     * Stored as given rather than copied, and positions index straight into it, so changes to the
     * list must be followed by RecyclerView notify calls.
     */
    private ArrayList<Feeds> mediaDataset;
    private Context context;
    /**
     * Only checked against null before audio is played.
     */
    private FeedFragment feedFragment;
    /**
     * Row whose surface was created most recently; null when no row is playing.
     */
    private ViewHolder currentVideoHolder;
    /**
     * Shared by all holders; every ViewHolder constructor loads both fonts again and overwrites
     * these fields.
     */
    Typeface crafterIconFont, robotoMedium;

    public MediaRvAdapter(ArrayList<Feeds> mediaDataset, Context context, FeedFragment feedFragment) {
        //Reference
        this.mediaDataset = mediaDataset;
        // Used for fonts, Picasso and starting activities, and cast to HomeActivity when an audio
        // row is tapped, so audio rows need a HomeActivity here.
        this.context = context;
        this.feedFragment = feedFragment;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MediaRvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder viewHolder;

        // The video view type inflates the video row; every other value gets the audio row.
        if (viewType == CrafterAppConstants.VIEW_TYPE_MEDIA_VIDEO) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video_list_item, parent, false);
            viewHolder = new ViewHolder(v, viewType);

        } else {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.audio_layout, parent, false);
            viewHolder = new ViewHolder(v, viewType);

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        //Check video or audio
        if (viewHolder.holderType == CrafterAppConstants.VIEW_TYPE_MEDIA_VIDEO) {

            //Load video thumbnail
            Picasso.with(context).load(getVideoThumbnailUrl(mediaDataset.get(position).getMediaUrl())).into(viewHolder.videoThumbnail);
            viewHolder.videoTitleTv.setText(mediaDataset.get(position).getMediaTitle());
            viewHolder.video_username.setText(" by " + mediaDataset.get(position).user_name);

            // Rows are recycled, so each bind resets a video row to its idle look: thumbnail
            // shown, loading bar and surface hidden. Audio rows get no per-item binding.
            viewHolder.videoThumbnail.setVisibility(View.VISIBLE);
            viewHolder.videoLoadingBar.setVisibility(View.INVISIBLE);
            viewHolder.videoSurfaceView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {

        //Return size of dataset
        return mediaDataset.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Only the playing row has a player to stop; other recycled rows pass straight through.
        if (holder == currentVideoHolder) {
            currentVideoHolder = null;
            holder.stopVideo();
        }
        super.onViewRecycled(holder);
    }

    /**
     * Not a RecyclerView callback, so it runs only if the owner calls it on scroll; it does
     * nothing when no row is playing.
     */
    public void onScrolled(RecyclerView recyclerView) {
        if (currentVideoHolder != null) {
            currentVideoHolder.onScrolled(recyclerView);
        }
    }

    /**
     * The full screen shows a Share, given as JSON under "shareItem".
     */
    private static String shareOf(Feeds feed) {
        Share share = new Share();
        share.id = feed.id;
        // A numeric user id becomes its decimal text, so 42 becomes "42".
        share.userId = String.valueOf(feed.user_id);
        share.name = feed.user_name;
        share.title = feed.title;
        share.description = feed.body;
        share.link = feed.url;
        // Lowercased so that, for example, "VIDEO" becomes "video"; a null type stays null.
        share.type = feed.content_type == null ? null : feed.content_type.toLowerCase();
        return share.toString();
    }

    /**
     * No checks are made: the id is placed as the path segment before mqdefault.jpg, so id abc
     * gives a path ending /vi/abc/mqdefault.jpg.
     */
    public String getVideoThumbnailUrl(String videoId) {

        //Get medium quality thumbnail url
        String thumbnailUrl = "http://i1.ytimg.com/vi/" + videoId + "/mqdefault.jpg";
        return thumbnailUrl;
    }

    /**
     * Returns an empty string unless the input is non-blank, starts with "http" (this prefix check
     * is case-sensitive, unlike the pattern), matches the pattern, and yields an id of exactly 11
     * characters.
     */
    public static String getYoutubeVideoId(String youtubeUrl)
    {
        String video_id="";
        if (youtubeUrl != null && youtubeUrl.trim().length() > 0 && youtubeUrl.startsWith("http"))
        {
            // The greedy leading .* backs off to the last place where one of the markers
            // youtu.be/, v/, /u/w/, embed/ or watch? appears; an optional ?, v and = follow, then
            // group 7 takes everything up to #, & or ?. For text ending in watch?v= followed by an
            // 11-character id and &t=5, group 7 is just the id.
            String expression = "^.*((youtu.be"+ "\\/)" + "|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
            CharSequence input = youtubeUrl;
            Pattern pattern = Pattern.compile(expression,Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(input);
            if (matcher.matches())
            {
                // Group 1 is the outer alternation and groups 2 to 6 are its branches, so group 7
                // is the captured id.
                String groupIndex1 = matcher.group(7);
                if(groupIndex1!=null && groupIndex1.length()==11)
                    video_id = groupIndex1;
            }
        }
        return video_id;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        //General Variables
        int holderType;

        //Videos
        TextView videoTitleTv;
        TextView video_username;
        ImageView videoThumbnail;
        RelativeLayout videoHolder;
        ProgressBar videoLoadingBar;
        SurfaceView videoSurfaceView;
        SurfaceHolder videoSurfaceHolder;
        TextView videoPlayIcon;
        IconTextView menu;
        // Each video row's own player.
        MediaPlayer mediaPlayer;

        //Audio
        TextView audioExtraText;
        TextView mediaActionButton;

        public ViewHolder(View itemView, int viewType) {

            super(itemView);
            robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
            crafterIconFont = Typeface.createFromAsset(context.getAssets(), "fonts/crafter-icon-font.ttf");
            holderType = viewType;

            //Get views
            if (viewType == CrafterAppConstants.VIEW_TYPE_MEDIA_VIDEO) {

                videoThumbnail = (ImageView) itemView.findViewById(R.id.video_thumbnail);
                videoTitleTv = (TextView) itemView.findViewById(R.id.video_title_tv);
                video_username=(TextView) itemView.findViewById(R.id.video_username);
                menu=(IconTextView) itemView.findViewById(R.id.menu);
                // Opens the options sheet for this row.
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMoreButtonClicked();
                    }
                });
                videoTitleTv.setTypeface(robotoMedium);
                video_username.setTypeface(robotoMedium);

                videoTitleTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the title and tapping the video area both open the same full
                        // screen activity, with the item as shareItem.
                        Intent intent=new Intent(context,FullVideoScreeenActivity.class);
                        // getAdapterPosition is read at tap time, so the item shown is the row's
                        // current one, not the one it was first bound with.
                        intent.putExtra("shareItem", shareOf(mediaDataset.get(getAdapterPosition())));
                        context.startActivity(intent);
                    }
                });


                videoPlayIcon = (TextView) itemView.findViewById(R.id.video_play_icon);
                videoPlayIcon.setTypeface(crafterIconFont);

                videoSurfaceView=(SurfaceView) itemView.findViewById(R.id.video_surface_view);
                videoSurfaceHolder =videoSurfaceView.getHolder();

                // Playback follows the surface's life: a created surface builds and starts a
                // player, and a destroyed one stops it.
                videoSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        System.out.println("surfaceCreated");
                        try {
                            // The player belongs to this row, which becomes the playing one.
                            mediaPlayer = new MediaPlayer();
                            currentVideoHolder = ViewHolder.this;
                            mediaPlayer.setDisplay(videoSurfaceHolder);
                            mediaPlayer.setDataSource("https://www.youtube.com/watch?v=gegX0e7CX70");
                            // prepareAsync returns at once; playback starts only in onPrepared,
                            // which also hides the loading bar.
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    System.out.println("onPrepared");
                                    videoLoadingBar.setVisibility(View.INVISIBLE);
                                    mp.start();
                                }
                            });
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        } catch (Exception e) {
                            // On any failure the exception is only printed; mediaPlayer may still
                            // hold the new player, which stopVideo will then release.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        System.out.println("surfaceChanged");
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        System.out.println("surfaceDestroyed");
                        // No display is left for the player, so the row stops and releases it.
                        stopVideo();
                    }
                });

                videoHolder = (RelativeLayout) itemView.findViewById(R.id.video_holder);

                videoHolder.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                       Intent intent=new Intent(context,FullVideoScreeenActivity.class);
                        intent.putExtra("shareItem", shareOf(mediaDataset.get(getAdapterPosition())));
                        context.startActivity(intent);
                    }
                });
                videoLoadingBar = (ProgressBar) itemView.findViewById(R.id.video_loading_bar);

            } else {

                mediaActionButton = (TextView) itemView.findViewById(R.id.media_action_button);
                mediaActionButton.setTypeface(crafterIconFont);
                // Audio is played only while a feed fragment was given, and through the host
                // activity, not through this row.
                mediaActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Check reference for feed fragment
                        if (feedFragment != null) {

                            //Play audio
                            ((HomeActivity)context).playAudio(mediaDataset.get(getAdapterPosition()).getMediaUrl());
                        }

                    }
                });
                audioExtraText = (TextView) itemView.findViewById(R.id.audio_extra_text);
                audioExtraText.setTypeface(robotoMedium);
            }
        }

        /**
         * Shows a bottom sheet inflated from home_page_options, with the two views in optionIds as
         * its options.
         */
        private void onMoreButtonClicked() {

            int[] optionIds = {R.id.info_report_layout, R.id.copy_url_layout};
            BottomSheet.OnMenuOptionSelected listener = new BottomSheet.OnMenuOptionSelected() {
                @Override
                public void onMenuOptionSelected(View view) {
                }
            };
            BottomSheet bottomSheet = new BottomSheet(context, R.layout.home_page_options, optionIds, listener);
            bottomSheet.show();
        }

        /**
         * The thumbnail stands in for the whole row; the video stops only when none of it is
         * visible.
         */
        public void onScrolled(RecyclerView recyclerView) {
            if (isViewNotVisible(videoThumbnail, recyclerView)) {
                stopVideo();
            }
        }

        /**
         * getLocalVisibleRect returns false when no part of the view is visible on screen, so true
         * here means fully hidden, and a partly visible thumbnail keeps playing.
         */
        public boolean isViewNotVisible(View view, RecyclerView recyclerView) {
            Rect false_positive_protect = new Rect();
            recyclerView.getHitRect(false_positive_protect);
            return !view.getLocalVisibleRect(false_positive_protect);
        }

        /**
         * Only for video rows, since it touches video views that are null on audio rows. It
         * restores the idle look, clears currentVideoHolder and releases the player; a second call
         * finds mediaPlayer null and only resets visibility.
         */
        public void stopVideo() {
            videoSurfaceView.setVisibility(View.INVISIBLE);
            videoLoadingBar.setVisibility(View.INVISIBLE);
            videoThumbnail.setVisibility(View.VISIBLE);
            videoPlayIcon.setVisibility(View.VISIBLE);
            currentVideoHolder = null;
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Any view type other than video is mapped to audio, so onCreateViewHolder only ever sees
        // these two.
        if (mediaDataset.get(position).getMyViewType() == CrafterAppConstants.VIEW_TYPE_MEDIA_VIDEO) {
            return CrafterAppConstants.VIEW_TYPE_MEDIA_VIDEO;
        } else {
            return CrafterAppConstants.VIEW_TYPE_MEDIA_AUDIO;
        }
    }

}
