/*
 * Shows a channel's shared links as a scrolling list of rows with a preview image, title and
 * description, and opens a link's URL when its row is tapped. onCreateView builds the RecyclerView
 * and its adapter over the fragment's own channelLinks list. setMediaList refills that same list
 * and tells the adapter to redraw, so the adapter and the fragment always share one list. The
 * nested adapter keeps the Context it was given and uses it to start the viewing activity or to
 * show a short message when no app can handle the link.
 */
package com.zenneno.app.sendbird.groupchannel.channelMedia;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneno.app.R;
import com.zenneno.app.common.ui.DividerItemDecoration;
import com.zenneno.app.model.ChannelMedia;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass that lists the links shared in a channel.
 */
public class ChannelMediaLinksFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    RecyclerView linksRV;
    ChannelLinkRVAdapter rvAdavpter;
    RelativeLayout noDocumentsLayout;
    /**
     * The adapter keeps this exact list, so it is never reassigned; its contents are changed in
     * place instead.
     */
    ArrayList<ChannelMedia.Link> channelLinks = new ArrayList<>();

    public ChannelMediaLinksFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChannelMediaLinksFragment.
     */
    public static ChannelMediaLinksFragment newInstance(String param1, String param2) {
        // The parameters go into the argument bundle rather than straight into fields, so they are
        // restored when the system recreates the fragment, and onCreate reads them back.
        ChannelMediaLinksFragment fragment = new ChannelMediaLinksFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the plain constructor has no bundle, so both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_channel_media_link, container, false);

        // The RecyclerView and adapter exist only from here on, so setMediaList must not be called
        // before this.
        initRecyclerView(view);

        return view;
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing while no listener is set, as after onDetach.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void initRecyclerView(View view) {
        linksRV = (RecyclerView) view.findViewById(R.id.channel_links_list_view);
        // Draws the given drawable as a divider between rows.
        linksRV.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.recyclerview_divider_item_decoration));

        // Passes channelLinks itself rather than a copy, so a later refill in setMediaList reaches
        // the adapter after notifyDataSetChanged.
        rvAdavpter = new ChannelLinkRVAdapter(channelLinks, getContext());
        linksRV.setAdapter(rvAdavpter);
    }


    /**
     * Being static, the adapter holds no hidden reference to the fragment and needs the Context
     * handed to it.
     */
    public static class ChannelLinkRVAdapter extends RecyclerView.Adapter<ChannelLinkRVAdapter.ViewHolder> {

        private ArrayList<ChannelMedia.Link> items;
        private Context context;

        public ChannelLinkRVAdapter(ArrayList<ChannelMedia.Link> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.channel_media_link_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final ChannelMedia.Link currentItem = items.get(position);
            // Records the bound link on the holder, so the holder can tell which link it shows.
            holder.item = currentItem;
            holder.mTitle.setText(currentItem.title);
            holder.mDescription.setText(currentItem.description);
            holder.mLinkImage.setImageURI(currentItem.imageUrl);
            // The listener is replaced on every bind because holders are recycled, and the
            // captured currentItem makes a tap open the link bound last, not one bound earlier.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW lets the system pick an app that can show the parsed URL.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentItem.url));
                    try {
                        getContext().startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        // When no installed app handles the URL, the exception is caught and a
                        // short toast is shown instead of a crash.
                        Toast.makeText(getContext(), "No app can open this link", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Reads the shared list directly, so the count follows any refill once
            // notifyDataSetChanged runs.
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final SimpleDraweeView mLinkImage;
            public final TextView mTitle;
            public final TextView mDescription;
            public ChannelMedia.Link item;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mLinkImage = (SimpleDraweeView) view.findViewById(R.id.link_image);
                mTitle = (TextView) view.findViewById(R.id.link_title);
                mDescription = (TextView) view.findViewById(R.id.link_description);

            }

            @Override
            public String toString() {
                return super.toString() + " '" + mTitle.getText() + "'";
            }
        }

        /**
         * Returns the Context given at construction, which the click handler uses for both
         * startActivity and the toast.
         */
        private Context getContext() {
            return context;
        }

    }

    /**
     * Builds a fixed list of three sample links that differ only in their image URL.
     */
    private ArrayList<ChannelMedia.Link> getDummyItems() {
        ArrayList<ChannelMedia.Link> dummyItems = new ArrayList<>();

        dummyItems.add(new ChannelMedia.Link("https://pttrns.com/applications/552#6610", "Pttrns is the finest collection of design patterns, resources and inspiration. ",
                "http://www.gstatic.com/webp/gallery/1.webp", "https://developers.google.com/speed/webp/gallery"));
        dummyItems.add(new ChannelMedia.Link("https://pttrns.com/applications/552#6610", "Pttrns is the finest collection of design patterns, resources and inspiration. ",
                "http://www.gstatic.com/webp/gallery/2.jpg", "https://developers.google.com/speed/webp/gallery"));
        dummyItems.add(new ChannelMedia.Link("https://pttrns.com/applications/552#6610", "Pttrns is the finest collection of design patterns, resources and inspiration. ",
                "http://www.gstatic.com/webp/gallery/3.jpg", "https://developers.google.com/speed/webp/gallery"));

        return dummyItems;
    }

    /**
     * New links replace the ones shown. A null list is ignored and leaves the current rows. Call
     * this only after onCreateView, which is where rvAdavpter is created.
     */
    public void setMediaList(ArrayList<ChannelMedia.Link> links) {
        if (links != null) {
            // The list is cleared and refilled in place, not replaced, because the adapter holds a
            // reference to this same object.
            channelLinks.clear();
            channelLinks.addAll(links);
            // Redraws every row, since the whole list may have changed.
            rvAdavpter.notifyDataSetChanged();
        }
    }
}
