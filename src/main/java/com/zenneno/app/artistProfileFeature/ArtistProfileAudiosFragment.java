/*
 * Fragment that lists audio shares in a RecyclerView through MediaRvAdapterV2, and shows a
 * placeholder layout instead when the list is empty. shareArrayList is handed to the adapter when
 * the view is built. addAudioToList, removeShareFromList and updateShareInList change the list in
 * place and then call notifyDataSetChanged. An observer on the adapter reruns setNoDataLayout
 * after each notification, which keeps the placeholder and the list in step. The host activity
 * must implement OnFragmentInteractionListener, or onAttach throws.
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
import com.zenneno.app.common.ui.DividerItemDecoration;
import com.zenneno.app.model.Share;
import com.zenneno.app.profiledata.Feeds;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * A simple {@link Fragment} subclass.
 * Activities that create an instance of this fragment must implement
 * the {@link ArtistProfileAudiosFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ArtistProfileAudiosFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ArtistProfileAudiosFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so it is only non-null while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    View noDataLayout;
    RecyclerView audiosRecyclerView;
    private RecyclerView.LayoutManager feedLayoutManager;

    public   ArrayList<Feeds> feedDataset = new ArrayList<>();
    private MediaRvAdapterV2 mediaRvAdapter;
    /**
     * Stays null until onCreateView runs. Until then the add, remove and update methods do
     * nothing, so items sent before the view exists are dropped.
     */
    public  ArrayList<Share> shareArrayList ;

    public ArtistProfileAudiosFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ArtistProfileAudiosFragment.
     */
    public static ArtistProfileAudiosFragment newInstance(String param1, String param2) {
        ArtistProfileAudiosFragment fragment = new ArtistProfileAudiosFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view creation starts from an empty list, so content has to be added again after the
        // view is rebuilt.
        shareArrayList = new ArrayList<>();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_artist_profile_audios, container, false);
        audiosRecyclerView = (RecyclerView) view.findViewById(R.id.artist_audio_list_view);
        audiosRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.recyclerview_divider_item_decoration));
        feedLayoutManager = new LinearLayoutManager(getActivity());
        audiosRecyclerView.setLayoutManager(feedLayoutManager);
        mediaRvAdapter = new MediaRvAdapterV2(shareArrayList, getContext(), null, getActivity());
        // Only onChanged is overridden, so changes must be announced with notifyDataSetChanged.
        // Item-range notifications would not refresh the placeholder.
        mediaRvAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() { super.onChanged(); setNoDataLayout();}
        });
        audiosRecyclerView.setAdapter(mediaRvAdapter);
        // noDataLayout must be assigned before setNoDataLayout runs, because that method
        // dereferences it. The first call shows the placeholder, since the list starts empty.
        noDataLayout = view.findViewById(R.id.no_audios_layout);
        setNoDataLayout();
        return view;
    }

    public void setDummyData(){
        Share share = new Share();
        share.id = 8;
        share.userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        share.title = "Some title";
        share.type = "video";
        share.description = "something";
        share.link = "fake link";
        addAudioToList(share);

    }

    //Show or hide placeholder depending upon number of items to show
    private void setNoDataLayout(){
        Log.i("ArtistAudios","setDataLayout()");
        // When the list is null the method only logs and leaves both views as they are.
        if(shareArrayList !=null){
            Log.i("ArtistAudios","setDataLayout(): image !=null");
            // For example, an empty list shows the placeholder and hides the list. INVISIBLE,
            // unlike GONE, keeps the hidden view's layout space.
            if (shareArrayList.size() > 0) {
                Log.i("ArtistAudios","setDataLayout(): imageList.size > 0");
                noDataLayout.setVisibility(View.INVISIBLE);
                audiosRecyclerView.setVisibility(View.VISIBLE);
            } else {
                Log.i("ArtistAudios","setDataLayout(): imageList.size < 0");
                noDataLayout.setVisibility(View.VISIBLE);
                audiosRecyclerView.setVisibility(View.INVISIBLE);
            }
        }else{
            Log.i("ArtistAudios","setDataLayout(): imageList = null");
        }
    }

    private void createSampleData(){

        feedDataset.add(new Feeds(1,"http://www.tmbg.com/_media/_pod/TMBGPodcast9A.mp3","sample audio1","Audio","Alex") );
        feedDataset.add(new Feeds(1,"http://www.tmbg.com/_media/_pod/TMBGPodcast21A.mp3","sample audio3","Audio","Jordan") );
        feedDataset.add(new Feeds(1,"http://www.tmbg.com/_media/_pod/TMBGPodcast21A.mp3","sample audio2","Audio","Sam") );

    }

    /**
     * Forwards the uri to the host only while attached. After onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host activity that does not implement the interface makes attachment fail with a
        // RuntimeException.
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
        mListener = null;
    }

    /**
     * Inserts at index 0, so the newest item comes first. For example, adding C to [A, B] gives
     * [C, A, B].
     */
    public void addAudioToList(Share data){
        if(shareArrayList != null){
            Log.i("ArtistAudios", "notifyDatasetChanged");
            shareArrayList.add(0,data);
            mediaRvAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes every entry whose id equals the given share's id, comparing with ==. For example,
     * ids [3, 5, 3] minus 3 leave [5]. iterator.remove is used because removing through the list
     * during iteration would throw ConcurrentModificationException. The adapter is notified even
     * when nothing matched.
     */
    public void removeShareFromList(Share share){
        if(shareArrayList != null){
            Log.i("TAG", "notifyDatasetChanged");
            Iterator<Share> iterator = shareArrayList.iterator();
            while (iterator.hasNext()) {
                Share s = iterator.next();
                if (s.id == share.id){
                    iterator.remove();
                }
            }
            mediaRvAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Matched entries keep their positions and now hold the passed share object itself. If no id
     * matches, the list is unchanged but the adapter is still notified.
     */
    public void updateShareInList(Share share){
        if(shareArrayList != null){
            Log.i("TAG", "notifyDatasetChanged");
            // iterator.set swaps entries in place, so the list size never changes. Every entry
            // with a matching id is replaced.
            ListIterator<Share> iterator = shareArrayList.listIterator();
            while (iterator.hasNext()) {
                Share s = iterator.next();
                if (s.id == share.id){
                    iterator.set(share);
                }
            }
            mediaRvAdapter.notifyDataSetChanged();
        }
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called from onButtonPressed with the uri that method receives.
         */
        void onFragmentInteraction(Uri uri);
    }
}
