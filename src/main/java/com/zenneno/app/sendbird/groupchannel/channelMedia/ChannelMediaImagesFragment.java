/*
 * Shows the images shared in a channel in a three-column grid and switches to a
 * NoDataFoundFragment placeholder when there are none. onCreateView creates the list, the adapter
 * and the placeholder; setMediaList then refills that list in place, refreshes the grid and sets
 * which view is visible. Each cell loads its image through Fresco, sized to a third of the screen
 * width. Tapping a cell opens PhotoViewerActivity with that image's url.
 */
package com.zenneno.app.sendbird.groupchannel.channelMedia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenneno.app.R;
import com.zenneno.app.artistProfileFeature.ArtistProfileImagesFragment;
import com.zenneno.app.artistProfileFeature.ImageAdapter;
import com.zenneno.app.common.ui.CircleProgressBarDrawable;
import com.zenneno.app.common.ui.NoDataFoundFragment;
import com.zenneno.app.model.ChannelMedia;
import com.zenneno.app.model.Share;
import com.zenneno.app.sendbird.utils.PhotoViewerActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass showing the images shared in a channel.
 * Use the {@link ChannelMediaImagesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChannelMediaImagesFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_PARAM1
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    GridView imageGrid;
    /**
     * onCreateView replaces this list before building the adapter, so the field and the adapter
     * share the instance created last; setMediaList must keep filling it in place.
     */
    ArrayList<ChannelMedia.Image> imagesList = new ArrayList<>();
    ChannelImageAdapter rvAdapter;
    View noDataContainer;

    public ChannelMediaImagesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChannelMediaImagesFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static ChannelMediaImagesFragment newInstance(String param1, String param2) {
        ChannelMediaImagesFragment fragment = new ChannelMediaImagesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_channel_media_images, container, false);

        // Initialise Image Grid
        imagesList = new ArrayList<>();
        imageGrid = view.findViewById(R.id.image_gridview);
        rvAdapter = new ChannelImageAdapter(getContext(), imagesList);
        imageGrid.setAdapter(rvAdapter);
        // No visibility is set here, so the grid and placeholder keep their layout defaults until
        // setMediaList calls setNoDataLayout.
        setupNoDataContainer(view);
        return view;
    }

    public void setMediaList(ArrayList<ChannelMedia.Image> mediaList) {
        // Unlike the items, the visibility is refreshed even for a null list, so it always matches
        // the current count.
        if (mediaList != null) {
            imagesList.clear();
            imagesList.addAll(mediaList);
            rvAdapter.notifyDataSetChanged();
        }
        setNoDataLayout();
    }

    public void setupNoDataContainer(View view) {
        NoDataFoundFragment fragment;
        noDataContainer = view.findViewById(R.id.no_data_container);


        fragment = NoDataFoundFragment.Companion.newInstance(getString(R.string.ic_image_v6), "No Images shared yet");

        // The placeholder is added through the host activity's fragment manager, so its lifecycle
        // follows the activity rather than this fragment.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.no_data_container, fragment)
                .commit();
    }

    public void setNoDataLayout() {
        // An empty list (count 0) shows the placeholder and hides the grid; any positive count
        // does the reverse.
        if (rvAdapter.getCount() > 0) setNoDataLayout(false);
        else setNoDataLayout(true);
    }

    public void setNoDataLayout(boolean flag) {
        if (flag) {
            noDataContainer.setVisibility(View.VISIBLE);
            imageGrid.setVisibility(View.GONE);
        } else {
            noDataContainer.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Feeds the GridView one square drawee view per image, loading each url with a downscaled
     * Fresco request.
     */
    public static class ChannelImageAdapter extends ImageAdapter {

        ArrayList<ChannelMedia.Image> imageList;
        ArtistProfileImagesFragment.ShareImageAdapter.OnItemClickedListener listener;
        Context context;

        public ChannelImageAdapter(Context context, ArrayList<ChannelMedia.Image> imageList) {
            super(context);

            this.context = context;
            this.imageList = imageList;
        }

        public int getCount() {
            // A null list counts as 0 cells rather than throwing.
            if (imageList != null) {
                return imageList.size();
            }
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            SimpleDraweeView imageView;
            // Each cell is a square a third of the screen width: on a 1080 px wide display, 360 by
            // 360 px.
            int dispWidth = context.getResources().getDisplayMetrics().widthPixels;

            // Placeholder, progress drawable, center crop and 8 px padding are set only on new
            // views; recycled views already carry them.
            if (convertView == null) {
                Log.i("TAG", "imagelist -- " + imageList.get(position));
                imageView = new SimpleDraweeView(context);
                imageView.setLayoutParams(new GridView.LayoutParams(dispWidth / 3, dispWidth / 3));

                imageView.getHierarchy().setPlaceholderImage(R.drawable.ic_image_grey_24dp);
                ProgressBarDrawable progressbar = new CircleProgressBarDrawable();
                imageView.getHierarchy().setProgressBarImage(progressbar);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(8, 8, 8, 8);
            } else {
                imageView = (SimpleDraweeView) convertView;
            }

            // The image is decoded at cell size (360 by 360 for a 1080 px screen), so thumbnails
            // do not hold full-resolution bitmaps.
            ResizeOptions mResizeOptions = new ResizeOptions(dispWidth / 3, dispWidth / 3);
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(imageList.get(position).url))
                    .setProgressiveRenderingEnabled(true)
                    .setResizeOptions(mResizeOptions)
                    .build();

            // Passing the recycled view's controller lets Fresco reuse it instead of building a
            // new one for every bind.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(imageView.getController()).build();

            imageView.setController(controller);
            // The listener is set again on every bind so the captured position matches the cell's
            // current image.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent photoViewerIntent = new Intent(getContext(), PhotoViewerActivity.class);
                    // Only the url and a fixed "type" extra are passed to the viewer.
                    photoViewerIntent.putExtra("url", imageList.get(position).url);
                    photoViewerIntent.putExtra("type", "type");
                    getContext().startActivity(photoViewerIntent);
                }
            });

            return imageView;
        }

        public void setOnItemClickedListener(ArtistProfileImagesFragment.ShareImageAdapter.OnItemClickedListener listener) {
            this.listener = listener;
        }

        private Context getContext() {
            return context;
        }

        public interface OnItemClickedListener {
            void onItemClicked(Share share);
        }
    }

}
