/*
 * Shows the signed-in user's social feed as a list of Share items, with a progress bar for the
 * first load, pull-to-refresh and an empty-state layout. onCreateView binds the views, wraps
 * shareArrayList in the adapter, then shows the progress bar and starts getSocialFeedREST. The
 * response callback refills that same list in place, notifies the adapter, and lets
 * setNoDataLayout choose between the list and the empty layout by list size. getFeeds builds its
 * own Volley GET to the server and parses the "feeds" array of the "data" object into Feeds
 * objects.
 */
package com.zenneno.app;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.SocialFeedModel;
import com.zenneno.app.model.Share;
import com.zenneno.app.profiledata.Feeds;
import com.zenneno.app.volley.VolleyUtility;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FeedFragment extends Fragment {
    public static ArrayList<Share> feedDataset = new ArrayList<>();
    private RecyclerView feedRecyclerView;
    private RecyclerView.LayoutManager feedLayoutManager;
    /**
     * Static, so it always holds the adapter of whichever view was created last.
     */
    public static MediaRvAdapterV2 feedAdapter;
    private Typeface robotoMedium;
    private Typeface crafterIconFont;
    FrameLayout fl;
    RelativeLayout noFeedLayout;
    TextView noFeedIcon;
    TextView noFeedText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_feed, container, false);

        // Both fonts are read from the app's assets, which needs the fragment to be attached to an
        // activity; createFromAsset throws if a file is missing.
        robotoMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        crafterIconFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/crafter-icon-font.ttf");

        fl = (FrameLayout) rootView.findViewById(R.id.main_layout);

        //RecyclerView declaration , setLayoutManager and adapter.
        feedRecyclerView = (RecyclerView) rootView.findViewById(R.id.feed_recycler_view);
        feedLayoutManager = new LinearLayoutManager(getActivity());
        feedRecyclerView.setLayoutManager(feedLayoutManager);

        // A new list for every created view; the callbacks below clear and refill this same object
        // rather than assigning a new one, then notify the adapter it was handed to.
        shareArrayList = new ArrayList<>();


        feedAdapter = new MediaRvAdapterV2(shareArrayList, getContext(), null, getActivity());
        feedRecyclerView.setAdapter(feedAdapter);

        noFeedLayout = (RelativeLayout) rootView.findViewById(R.id.no_feed_layout);
        noFeedIcon = (TextView) rootView.findViewById(R.id.no_feed_icon);
        noFeedText = (TextView) rootView.findViewById(R.id.no_feed_text);

        inBoundProgressbar = (ProgressBar) rootView.findViewById(R.id.inbound_progressbar);

        mSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout_social_feed_view);


        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Refresh data.
                mSwipeRefresh.setRefreshing(true);
                // The spinner is switched on here and switched off in both the success and the
                // error callback of the request.
                getSocialFeedREST();
            }
        });

        feedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // These are the three RecyclerView scroll states, so the adapter is told on every
                // state change, including when scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING ||
                        newState == RecyclerView.SCROLL_STATE_SETTLING ||
                        newState == RecyclerView.SCROLL_STATE_IDLE) {
                    feedAdapter.onScrolled(recyclerView);
                }
            }
        });

        // Order matters: setNoDataLayout first sets the list and empty layout from the still-empty
        // list, then showProgress hides both with GONE and shows the progress bar until the first
        // response arrives.
        setNoDataLayout();
        showProgress();
        getSocialFeedREST();

        return rootView;
    }

    private void getSocialFeedREST(){
        // Needs a signed-in Firebase user, since getCurrentUser returns null otherwise and getUid
        // would then throw.
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        SocialFeedModel.getInstance(getContext()).getFeed(userId,
                new BaseViewModel.OnResponseReceivedListener() {
                    @Override
                    public void onResponseReceived(Object response) {
                        // hideProgress also re-runs setNoDataLayout, so even a null response
                        // leaves the views matching the old list contents.
                        hideProgress();
                        mSwipeRefresh.setRefreshing(false);
                        if(response != null){
                            shareArrayList.clear();
                            // The listener hands back an Object; it must be an ArrayList<Share> or
                            // this cast throws ClassCastException.
                            ArrayList<Share> list = (ArrayList<Share>) response;
                            shareArrayList.addAll(list);
                            feedAdapter.notifyDataSetChanged();
                            setNoDataLayout();
                        }
                    }

                    @Override
                    public void onError(Object error) {
                        hideProgress();
                        mSwipeRefresh.setRefreshing(false);
                        // The list is not cleared on error, so a failed refresh keeps showing the
                        // previous items.
                        setNoDataLayout();
                    }
                });
    }

    private void getFeeds(){
        // The profile id fills the %1$s slot, so an id of 42 ends the URL with user_id=42.
        String apiEndPoint =  String.format(BuildConfig.SERVER_URL + "api/v0/user/feeds?key=YOUR_API_KEY&user_id=%1$s", Long.toString(CrafterApplication.getProfileDetails().id));

        StringRequest feedsRequest = new StringRequest
                (Request.Method.GET, apiEndPoint, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ArrayList<Feeds> feedsArrayList = new ArrayList<>();

                        try{
                            Gson gson = new Gson();
                            // Expects a top-level object holding a "data" object with a "feeds"
                            // array; any other shape throws and lands in the catch below.
                            JsonObject data = ((JsonObject) new JsonParser().parse(response.toString()))
                                    .getAsJsonObject("data");

                            // The anonymous TypeToken subclass keeps the ArrayList<Feeds> element
                            // type at runtime, which Gson needs to build Feeds objects instead of
                            // generic maps.
                            Type resultType = new TypeToken<ArrayList<Feeds>>() {
                            }.getType();
                            feedsArrayList = gson.fromJson(data.getAsJsonArray("feeds"), resultType);
                        }
                        catch (Throwable t){
                            t.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.toString();
                    }
                });


        // Volley sends the request on its own threads and runs the listeners above on the main
        // thread.
        VolleyUtility.getInstanceRequestQueue(getContext()).add(feedsRequest);
    }

    private void setNoDataLayout() {
        // Any non-empty list shows the RecyclerView; a null or empty list shows the no-feed
        // layout.
        if (shareArrayList != null && shareArrayList.size() > 0) {
            // INVISIBLE keeps the hidden view's space in the layout, unlike the GONE used by
            // showProgress.
            noFeedLayout.setVisibility(View.INVISIBLE);
            feedRecyclerView.setVisibility(View.VISIBLE);
        } else {
            noFeedLayout.setVisibility(View.VISIBLE);
            feedRecyclerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows In bound Progress Bar
     */
    public void showProgress() {
        // GONE for both so only the progress bar is on screen; hideProgress brings one of them
        // back.
        noFeedLayout.setVisibility(View.GONE);
        feedRecyclerView.setVisibility(View.GONE);
        inBoundProgressbar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        inBoundProgressbar.setVisibility(View.GONE);
        setNoDataLayout();
    }

    private ProgressBar inBoundProgressbar;
    private SwipeRefreshLayout mSwipeRefresh;
    public ArrayList<Share> shareArrayList;


}
