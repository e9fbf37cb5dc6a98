/*
 * Shows an artist's image shares in a three-column grid and switches to an empty-state view when
 * there are none. onCreateView builds one ArrayList of Share and hands that same list to both a
 * GridView adapter and a RecyclerView adapter. The host then edits that list in place through
 * addImageToList, removeImageFromList and updateImageInList, each of which notifies the
 * RecyclerView adapter. The list is null until onCreateView runs, so those edits change nothing
 * before the view exists. Tapping a recycler cell starts FullVideoScreeenActivity for a result.
 */
package com.zenneno.app.artistProfileFeature;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenneno.app.FullVideoScreeenActivity;
import com.zenneno.app.R;
import com.zenneno.app.common.ui.CircleProgressBarDrawable;
import com.zenneno.app.model.Share;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ArtistProfileImagesFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ArtistProfileImagesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ArtistProfileImagesFragment extends Fragment {
    /**
     * Used only by ImagesAdapter.getItemCount; the other log calls in this file pass literal tags.
     */
    private static final String TAG = ArtistProfileImagesFragment.class.getName();

    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Shared by reference with both adapters, so an edit here is what both of them render; null
     * until onCreateView.
     */
    ArrayList<Share> imagesList;
    GridView imageGrid;
    /**
     * This view and noDataLayout are the two that setNoDataLayout toggles, and its adapter is the
     * one the edit methods notify.
     */
    RecyclerView imagesRV;
    ImagesAdapter imagesRVAdapter;
    ShareImageAdapter imageAdapter;
    View noDataLayout;
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    public ArtistProfileImagesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ArtistProfileImagesFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static ArtistProfileImagesFragment newInstance(String param1, String param2) {
        ArtistProfileImagesFragment fragment = new ArtistProfileImagesFragment();
        // Parameters go into the arguments Bundle so the framework can restore them when it
        // re-creates the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_artist_profile_images, container, false);

        // A fresh list is made each time the view is created, so items added to an earlier view
        // are not carried over.
        imagesList = new ArrayList<Share>();
        imageGrid = (GridView) rootView.findViewById(R.id.image_gridview);
        imageAdapter = new ShareImageAdapter(getContext(), imagesList);
        imageGrid.setAdapter(imageAdapter);

        imagesRV = rootView.findViewById(R.id.images_recycler_view);
        imagesRVAdapter = new ImagesAdapter(getContext(), imagesList);
        // Three columns, matching the width / 3 square cells that ImagesAdapter builds.
        imagesRV.setLayoutManager(new GridLayoutManager(getContext(), 3));

        imagesRV.setAdapter(imagesRVAdapter);


        noDataLayout = rootView.findViewById(R.id.no_images_layout);

        // Must run after both imagesRV and noDataLayout are found; the new list is empty here, so
        // the empty state shows first.
        setNoDataLayout();

        // Re-checks the empty state whenever the grid adapter reports a change; the add and remove
        // methods below also call setNoDataLayout directly.
        imageAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                setNoDataLayout();
            }
        });


        // The listener type is ShareImageAdapter.OnItemClickedListener because that is what
        // ImagesAdapter.setOnItemClickedListener accepts.
        imagesRVAdapter.setOnItemClickedListener(new ShareImageAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(Share share) {
                Intent viewFullImageIntent = new Intent(getActivity(), FullVideoScreeenActivity.class);
                // The extra holds share.toString(), a String, not the Share object.
                viewFullImageIntent.putExtra("shareItem", share.toString());
                // Any result handler must check for FullVideoScreeenActivity.REQUEST_CODE.
                startActivityForResult(viewFullImageIntent, FullVideoScreeenActivity.REQUEST_CODE);
            }
        });
        return rootView;
    }

    /**
     * Picks which of two views is shown: with 0 items noDataLayout becomes VISIBLE and imagesRV
     * INVISIBLE; with 1 or more it is the reverse. INVISIBLE keeps the hidden view's space in the
     * layout. When the list is null it only logs and leaves both visibilities unchanged.
     * imageGrid's visibility is never changed here.
     */
    private void setNoDataLayout() {
        Log.i("ArtistImages", "setDataLayout()");
        if (imagesList != null) {
            Log.i("ArtistImages", "setDataLayout(): image !=null");
            if (imagesList.size() > 0) {
                Log.i("ArtistImages", "setDataLayout(): imageList.size > 0");
                noDataLayout.setVisibility(View.INVISIBLE);
                imagesRV.setVisibility(View.VISIBLE);
            } else {
                Log.i("ArtistImages", "setDataLayout(): imageList.size < 0");
                noDataLayout.setVisibility(View.VISIBLE);
                imagesRV.setVisibility(View.INVISIBLE);
            }
        } else {
            Log.i("ArtistImages", "setDataLayout(): imageList = null");
        }
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // Does nothing once the fragment is detached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnFragmentInteractionListener throws, so
        // every host activity must implement it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed after detach does nothing and the fragment stops holding the
        // activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }

    /**
     * GridView adapter over a Share list: getCount follows the list size and getView turns each
     * Share's link into a square Fresco image cell.
     */
    public static class ShareImageAdapter extends ImageAdapter {
        Context context;
        ArrayList<Share> imageList;
        OnItemClickedListener listener;

        public ShareImageAdapter(Context context, ArrayList<Share> images) {
            super(context);
            this.context = context;
            this.imageList = images;
        }

        public interface OnItemClickedListener {
            void onItemClicked(Share item);
        }

        @Override
        public int getCount() {
            // A null list yields zero cells.
            if (imageList != null)
                return imageList.size();
            else
                return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SimpleDraweeView mSimpleDraweeView;
            // Cells are a third of the screen width; for a 1080 px wide screen each cell is 360 x
            // 360 px.
            int width = context.getResources().getDisplayMetrics().widthPixels;

            // A new view is set up only when none is recycled; a recycled view keeps its size,
            // placeholder, progress drawable and padding, and only gets a new image request and
            // click listener below.
            if (convertView == null) {
                Log.i("TAG", "imagelist -- " + imageList.get(position).link);
                mSimpleDraweeView = new SimpleDraweeView(context);
                mSimpleDraweeView.setLayoutParams(new GridView.LayoutParams(width / 3, width / 3));
                mSimpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.ic_image_grey_24dp);
                mSimpleDraweeView.getHierarchy().setProgressBarImage(new CircleProgressBarDrawable());
                mSimpleDraweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mSimpleDraweeView.setPadding(8, 8, 8, 8);
            } else {
                mSimpleDraweeView = (SimpleDraweeView) convertView;
            }

            // Decodes the image at cell size, e.g. 360 x 360 on a 1080 px screen, instead of at
            // full resolution.
            ResizeOptions resizeOptions = new ResizeOptions(width / 3, width / 3);
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(imageList.get(position).link))
                    .setProgressiveRenderingEnabled(true)
                    .setResizeOptions(resizeOptions)
                    .build();

            // Passing the old controller lets Fresco reuse it for a recycled view.
            mSimpleDraweeView.setController(
                    Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(mSimpleDraweeView.getController())
                            .build());
            // Rebound on every getView so the captured position matches the item this cell now
            // shows; the listener is called without a null check, so setOnItemClickedListener has
            // to be called before any cell is tapped.
            mSimpleDraweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClicked(imageList.get(position));
                }
            });
            return mSimpleDraweeView;
        }

        public void setOnItemClickedListener(OnItemClickedListener listener) {
            this.listener = listener;
        }
    }

    /**
     * RecyclerView adapter over the same Share list, building the same square cells but loading
     * each link with setImageURI.
     */
    public static class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> {
        Context context;
        ArrayList<Share> SharesList;
        ShareImageAdapter.OnItemClickedListener listener;

        public ImagesAdapter(Context context, ArrayList<Share> SharesList) {
            this.SharesList = SharesList;
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Same width / 3 sizing as ShareImageAdapter, e.g. 360 px cells on a 1080 px screen.
            int width = context.getResources().getDisplayMetrics().widthPixels;

            SimpleDraweeView mSimpleDraweeView = new SimpleDraweeView(context);
            mSimpleDraweeView.setLayoutParams(new GridView.LayoutParams(width / 3, width / 3));
            mSimpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.ic_image_grey_24dp);
            mSimpleDraweeView.getHierarchy().setProgressBarImage(new CircleProgressBarDrawable());
            mSimpleDraweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mSimpleDraweeView.setPadding(8, 8, 8, 8);
            return new ViewHolder(mSimpleDraweeView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            // Loads the link string directly, with no resize options.
            viewHolder.mSimpleDraweeView.setImageURI(SharesList.get(position).link);

            // The position is captured at bind time; the edit methods call notifyDataSetChanged,
            // which rebinds every row and so refreshes these captured positions.
            viewHolder.mSimpleDraweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClicked(SharesList.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            Log.i(TAG, "getItemCount() = " + SharesList.size());
            return SharesList.size();
        }

        /**
         * Accepts ShareImageAdapter's listener type; clicks in onBindViewHolder call it without a
         * null check.
         */
        public void setOnItemClickedListener(ShareImageAdapter.OnItemClickedListener listener) {
            this.listener = listener;
        }

        public interface OnItemClickedListener {
            void onItemClicked(Share item);
        }

        /**
         * Holds the cell view cast to SimpleDraweeView; onCreateViewHolder always passes one.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView mSimpleDraweeView;
            View layout;
            public ViewHolder(View view){
                super(view);
                mSimpleDraweeView = (SimpleDraweeView) view;
            }
        }
    }

    /**
     * Inserts at index 0, so the newest share is shown first; the empty-state check runs even when
     * the list is still null.
     */
    public void addImageToList(Share share) {
        if (imagesList != null) {
            Log.i("TAG", "notifyDatasetChanged");
            imagesList.add(0, share);
            imagesRVAdapter.notifyDataSetChanged();
        }
        setNoDataLayout();
    }

    /**
     * Removes every entry whose id equals share.id by ==, not only the first; removing through the
     * iterator avoids a ConcurrentModificationException during the loop.
     */
    public void removeImageFromList(Share share) {
        if (imagesList != null) {
            Log.i("TAG", "notifyDatasetChanged");
            Iterator<Share> iter = imagesList.iterator();
            while (iter.hasNext()) {
                Share iteratorShare = iter.next();
                if (iteratorShare.id==share.id) iter.remove();
            }
            imagesRVAdapter.notifyDataSetChanged();
        }
        setNoDataLayout();
    }

    /**
     * Replaces every entry whose id matches with the given share via ListIterator.set; the item
     * count stays the same, so the empty state is not re-checked.
     */
    public void updateImageInList(Share share) {
        if (imagesList != null) {
            Log.i("TAG", "notifyDatasetChanged");
            ListIterator<Share> iter = imagesList.listIterator();
            while (iter.hasNext()) {
                Share iteratorShare = iter.next();
                if (iteratorShare.id==share.id) iter.set(share);
            }
            imagesRVAdapter.notifyDataSetChanged();
        }
    }
}
