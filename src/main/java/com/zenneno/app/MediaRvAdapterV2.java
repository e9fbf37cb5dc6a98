/*
 * Binds each Share to a video_list_item row and routes its taps. The list is the caller's own and
 * is read at bind time and again at click time, through getAdapterPosition, so a click acts on the
 * item now at that row. Images use their own link as the thumbnail; any other type gets a YouTube
 * mqdefault image built from the id that MiscUtil extracts, and shows the play mark. The row and
 * its title open FullVideoScreeenActivity with the share's toString text; the menu mark opens a
 * BottomSheet of two options.
 */
package com.zenneno.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenneno.app.common.ui.BottomSheet;
import com.zenneno.app.common.ui.IconTextView;
import com.zenneno.app.model.Share;
import com.zenneno.app.util.MiscUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Portfolio items (Share) in rows: a thumbnail (the image itself, or the YouTube thumbnail of a
 * video or audio link), the title and who published it. A tap opens the item full screen; the play
 * mark of an audio row plays it in Home. It keeps the caller's list, which callers change and then
 * notify.
 */
public class MediaRvAdapterV2 extends RecyclerView.Adapter<MediaRvAdapterV2.ViewHolder> {

    private final ArrayList<Share> shares;
    private final Context context;
    /**
     * Used only to reach HomeActivity.playAudio; with any other host, audio rows open full screen
     * instead.
     */
    private final Activity activity;
    /**
     * Both fonts are loaded from assets once per adapter and applied in each new ViewHolder, not
     * on every bind.
     */
    private final Typeface robotoMedium;
    private final Typeface crafterIconFont;

    public MediaRvAdapterV2(ArrayList<Share> shares, Context context, Fragment fragment, Activity activity) {
        this.shares = shares;
        this.context = context;
        this.activity = activity;
        robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        crafterIconFont = Typeface.createFromAsset(context.getAssets(), "fonts/crafter-icon-font.ttf");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Share share = shares.get(position);
        // Calling equals on the constant means a null type gives false, so such a share is treated
        // as a video.
        boolean image = Share.TYPE_IMAGE.equals(share.type);
        String thumbnail = image ? share.link : "http://i1.ytimg.com/vi/" + MiscUtil.extractYTId(share.link) + "/mqdefault.jpg";
        // Only an image's link can be null or empty here; Picasso rejects an empty path, so such
        // rows load nothing.
        if (thumbnail != null && !thumbnail.isEmpty()) {
            Picasso.with(context).load(thumbnail).into(holder.videoThumbnail);
        }
        holder.videoTitleTv.setText(share.title);
        holder.videoUsername.setText(" by " + share.name);
        // Hidden only for images, so video and audio rows both show the play mark.
        holder.videoPlayIcon.setVisibility(image ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return shares.size();
    }

    /**
     * Rows play nothing themselves (videos play full screen, audio in Home), so leaving the screen
     * stops nothing here.
     */
    public void onScrolled(RecyclerView recyclerView) {
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView videoThumbnail;
        final TextView videoTitleTv;
        final TextView videoUsername;
        final TextView videoPlayIcon;

        /**
         * Fonts and listeners are set once per view here rather than in onBindViewHolder; the
         * listeners look up the share when clicked, so they stay right as the row is rebound.
         */
        ViewHolder(View itemView) {
            super(itemView);
            videoThumbnail = (ImageView) itemView.findViewById(R.id.video_thumbnail);
            videoTitleTv = (TextView) itemView.findViewById(R.id.video_title_tv);
            videoUsername = (TextView) itemView.findViewById(R.id.video_username);
            videoPlayIcon = (TextView) itemView.findViewById(R.id.video_play_icon);
            videoTitleTv.setTypeface(robotoMedium);
            videoUsername.setTypeface(robotoMedium);
            videoPlayIcon.setTypeface(crafterIconFont);

            View.OnClickListener open = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FullVideoScreeenActivity.class);
                    // The share travels as its toString text under the "shareItem" extra.
                    intent.putExtra("shareItem", shares.get(getAdapterPosition()).toString());
                    context.startActivity(intent);
                }
            };
            itemView.findViewById(R.id.video_holder).setOnClickListener(open);
            videoTitleTv.setOnClickListener(open);
            videoPlayIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Share share = shares.get(getAdapterPosition());
                    // Audio plays in place only under HomeActivity; videos, images and audio under
                    // any other host take the same path as a row tap.
                    if (Share.TYPE_AUDIO.equals(share.type) && activity instanceof HomeActivity) {
                        ((HomeActivity) activity).playAudio(share.link);
                    } else {
                        open.onClick(v);
                    }
                }
            });
            ((IconTextView) itemView.findViewById(R.id.menu)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ids of the two option views in home_page_options, handed to BottomSheet with
                    // the layout.
                    int[] optionIds = {R.id.info_report_layout, R.id.copy_url_layout};
                    new BottomSheet(context, R.layout.home_page_options, optionIds, new BottomSheet.OnMenuOptionSelected() {
                        @Override
                        public void onMenuOptionSelected(View view) {
                        }
                    }).show();
                }
            });
        }
    }
}
