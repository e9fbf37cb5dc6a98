/*
 * getItemViewType maps each SearchDetails item to one of three layout codes, and
 * onCreateViewHolder inflates the matching layout. The ViewHolder constructor finds that layout's
 * views, applies fonts from assets and attaches click handlers. onBindViewHolder then fills those
 * views from the item at the same position. The three Typeface fields live on the adapter and are
 * reassigned each time a ViewHolder is built.
 */
package com.zenneno.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenneno.app.artistProfileFeature.ArtistProfileActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Mixes three row kinds in one list, keyed by SearchDetails.getMyViewType(): artist, content and
 * heading.
 */
public class SearchRvAdapter extends RecyclerView.Adapter<SearchRvAdapter.ViewHolder> {

    /**
     * Held by reference, so the row count and row content always read the caller's current list.
     */
    private ArrayList<SearchDetails> searchDataset;
    private Context context;
    /**
     * Adapter-level fonts, loaded again from assets by every ViewHolder constructor and shared by
     * all rows.
     */
    Typeface crafterIconFont, robotoBold, robotoRegular;

    public SearchRvAdapter(ArrayList<SearchDetails> searchDataset, Context context) {
        this.searchDataset = searchDataset;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {

        // Any code other than artist or content falls through to heading, so unrecognised items
        // render as headings.
        if(searchDataset.get(position).getMyViewType() == CrafterAppConstants.VIEW_TYPE_SEARCH_ARTIST) {
            return CrafterAppConstants.VIEW_TYPE_SEARCH_ARTIST;
        } else if(searchDataset.get(position).getMyViewType() == CrafterAppConstants.VIEW_TYPE_SEARCH_CONTENT) {
            return CrafterAppConstants.VIEW_TYPE_SEARCH_CONTENT;
        } else {
            return CrafterAppConstants.VIEW_TYPE_SEARCH_HEADING;
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder viewHolder = null;

        if(viewType == CrafterAppConstants.VIEW_TYPE_SEARCH_ARTIST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_in_search_layout, parent, false);
            viewHolder = new ViewHolder(view, viewType);
        } else if(viewType == CrafterAppConstants.VIEW_TYPE_SEARCH_CONTENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_in_search_layout, parent, false);
            viewHolder = new ViewHolder(view, viewType);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.heading_in_search_layout, parent, false);
            viewHolder = new ViewHolder(view, viewType);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Branches on the type stored when the holder was created; RecyclerView reuses a holder
        // only for items of the same view type, so this type matches the item being bound.
        if(holder.holderType == CrafterAppConstants.VIEW_TYPE_SEARCH_ARTIST) {
            holder.searchArtistName.setText(searchDataset.get(position).getArtistName());
            // Picasso loads the image URL asynchronously into the view, so the picture can appear
            // after the text.
            Picasso.with(context).load(searchDataset.get(position).getArtistImageUrl()).into(holder.searchArtistImage);
        } else if(holder.holderType == CrafterAppConstants.VIEW_TYPE_SEARCH_CONTENT) {
            holder.searchContentName.setText(searchDataset.get(position).getContentName());
            holder.searchContentDescription.setText(searchDataset.get(position).getContentDescription());
            Picasso.with(context).load(searchDataset.get(position).getContentImageUrl()).into(holder.searchContentImage);
        } else if(holder.holderType == CrafterAppConstants.VIEW_TYPE_SEARCH_HEADING) {
            SpannableString content = new SpannableString(searchDataset.get(position).getHeadingName());
            // Underlines the whole heading, from index 0 to its length.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            holder.searchHeadingText.setText(content);
        }
    }

    @Override
    public int getItemCount() {
        return searchDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        int holderType;
        TextView searchHeadingText;
        TextView searchArtistName;
        CircleImageView searchArtistImage;
        ImageView searchContentImage;
        TextView searchContentName;
        TextView searchContentDescription;
        TextView playIcon;
        RelativeLayout artistInSearchRoot, contentInSearchRoot;

        /**
         * Builds the views for one row kind: it stores viewType, looks up only the views that
         * exist in that kind's layout and leaves the other fields null.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            // Each font path is "fonts/" joined to the file name inside the app's assets.
            crafterIconFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + "crafter-icon-font.ttf");
            robotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/" + "Roboto-Bold.ttf");
            robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/" + "Roboto-Regular.ttf");

            holderType = viewType;

            if(holderType == CrafterAppConstants.VIEW_TYPE_SEARCH_ARTIST) {
                searchArtistImage = (CircleImageView) itemView.findViewById(R.id.search_artist_image);
                searchArtistName = (TextView)itemView.findViewById(R.id.search_artist_name);
                searchArtistName.setTypeface(robotoBold);

                artistInSearchRoot = (RelativeLayout) itemView.findViewById(R.id.artist_search_root);
                artistInSearchRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts ArtistProfileActivity through the adapter's context with an
                        // Intent that has no extras.
                        Intent artistProfileIntent = new Intent(context, ArtistProfileActivity.class);
                        context.startActivity(artistProfileIntent);
                    }
                });
            } else if(holderType == CrafterAppConstants.VIEW_TYPE_SEARCH_CONTENT) {
                searchContentImage = (ImageView) itemView.findViewById(R.id.search_content_image);
                searchContentName= (TextView)itemView.findViewById(R.id.search_content_name);
                searchContentName.setTypeface(robotoBold);
                searchContentDescription = (TextView) itemView.findViewById(R.id.search_content_description);
                searchContentDescription.setTypeface(robotoRegular);
                playIcon = (TextView)itemView.findViewById(R.id.play_icon);
                playIcon.setTypeface(crafterIconFont);

                contentInSearchRoot = (RelativeLayout) itemView.findViewById(R.id.content_in_search_root);
                contentInSearchRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts FullVideoScreeenActivity through the adapter's context with an
                        // Intent that has no extras.
                        Intent contentIntent = new Intent(context, FullVideoScreeenActivity.class);
                        context.startActivity(contentIntent);
                    }
                });
            } else if(holderType == CrafterAppConstants.VIEW_TYPE_SEARCH_HEADING) {
                // Heading rows get only the bold font and no click handler.
                searchHeadingText = (TextView)itemView.findViewById(R.id.search_heading_text);
                searchHeadingText.setTypeface(robotoBold);
            }

        }
    }

}
