/*
 * Shows an artist's video shares in a vertical list backed by MediaRvAdapterV2 and switches to an
 * empty-state view when there are none. onCreateView creates shareArrayList, hands it to the
 * adapter and registers an observer. Because of that observer, each notifyDataSetChanged from
 * addVideoToList, removeShareFromList or updateShareInList re-runs setNoDataLayout. A scroll
 * listener forwards scroll-state changes to the adapter's onScrolled. The list is null until
 * onCreateView, so edits made before then are ignored.
 */
package com.zenneno.app.artistProfileFeature;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenneno.app.MediaRvAdapterV2;
import com.zenneno.app.R;
import com.zenneno.app.model.Share;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ArtistProfileVideosFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ArtistProfileVideosFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ArtistProfileVideosFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private MediaRvAdapterV2 mediaRvAdapter;
    private RecyclerView videosRecyclerView;
    private RecyclerView.LayoutManager feedLayoutManager;
    View noDataLayout;

    /**
     * Null until onCreateView; the adapter is given this same list, so edits here are what it
     * renders.
     */
    public ArrayList<Share> shareArrayList = null;

    public ArtistProfileVideosFragment() {
        // Required empty public constructor
    }

    public static ArtistProfileVideosFragment newInstance(String param1, String param2) {
        // Parameters live in the arguments Bundle so the framework can restore them when
        // re-creating the fragment through the empty constructor.
        ArtistProfileVideosFragment fragment = new ArtistProfileVideosFragment();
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
        Log.i("TAG", "OnCreateView()");
        // Made before the adapter is built, since the adapter receives this list; a re-created
        // view starts from an empty list.
        shareArrayList = new ArrayList<Share>();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_artist_profile_videos, container, false);
        videosRecyclerView = rootView.findViewById(R.id.artist_video_list_view);
        createSampleData();

        feedLayoutManager = new LinearLayoutManager(getActivity());
        videosRecyclerView.setLayoutManager(feedLayoutManager);

        // The listener is added before the adapter exists, but it reads mediaRvAdapter only when
        // the scroll state changes, by which point the adapter is set.
        setupOnScrollListener();

        mediaRvAdapter = new MediaRvAdapterV2(shareArrayList, getContext(), null, getActivity());

        videosRecyclerView.setAdapter(mediaRvAdapter);

        noDataLayout = rootView.findViewById(R.id.no_videos_layout);

        // The list starts empty, so the empty state shows until a video is added.
        setNoDataLayout();

        // notifyDataSetChanged triggers onChanged, which keeps the empty state in step with every
        // list edit.
        mediaRvAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                setNoDataLayout();
            }
        });
        return rootView;
    }

    /**
     * With 0 items noDataLayout becomes VISIBLE and the list INVISIBLE; with 1 or more it is the
     * reverse; a null list only logs.
     */
    private void setNoDataLayout() {
        Log.i("ArtistVideos", "setDataLayout()");
        if (shareArrayList != null) {
            Log.i("ArtistVideos", "setDataLayout(): image !=null");
            if (shareArrayList.size() > 0) {
                Log.i("ArtistVideos", "setDataLayout(): imageList.size > 0");
                noDataLayout.setVisibility(View.INVISIBLE);
                videosRecyclerView.setVisibility(View.VISIBLE);
            } else {
                Log.i("ArtistVideos", "setDataLayout(): imageList.size < 0");
                noDataLayout.setVisibility(View.VISIBLE);
                videosRecyclerView.setVisibility(View.INVISIBLE);
            }
        } else {
            Log.i("ArtistVideos", "setDataLayout(): imageList = null");
        }
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    private void setupOnScrollListener() {
        videosRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // These are the three scroll states RecyclerView defines, so every state change
                // reaches the adapter.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING ||
                        newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mediaRvAdapter.onScrolled(recyclerView);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void createSampleData() {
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

    public void addVideoToList(Share share){
        if (shareArrayList != null) {
            Log.i("TAG", "notifyDatasetChanged");
            // Index 0 puts the newest video first; the registered observer then updates the empty
            // state.
            shareArrayList.add(0, share);
            mediaRvAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes every share whose id equals share.id by ==, using the iterator so removal during the
     * loop does not throw.
     */
    public void removeShareFromList(Share share){
        if (shareArrayList != null) {
            Log.i("TAG", "notifyDatasetChanged");
            Iterator<Share> iter = shareArrayList.iterator();
            while (iter.hasNext()) {
                Share iteratorShare = iter.next();
                if (iteratorShare.id==share.id) iter.remove();
            }
            mediaRvAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces every share with a matching id by the given share, keeping the list size unchanged.
     */
    public void updateShareInList(Share share){
        if (shareArrayList != null) {
            Log.i("TAG", "notifyDatasetChanged");
            ListIterator<Share> iter = shareArrayList.listIterator();
            while (iter.hasNext()) {
                Share iteratorShare = iter.next();
                if (iteratorShare.id==share.id) iter.set(share);
            }
            mediaRvAdapter.notifyDataSetChanged();
        }
    }
}
