/*
 * Builds the playlist screen, then sends a GET request for the signed-in user's playlists. The
 * screen has a vertical list, backed by a MediaRvAdapter over a local list of Feeds, and an
 * empty-state panel whose icon and text get custom typefaces. All views are found and set up in
 * onCreateView before the request is made. The request then goes onto the shared Volley queue, so
 * any reply arrives after the view tree exists.
 */
package com.zenneno.app;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenneno.app.profiledata.Feeds;
import com.zenneno.app.volley.VolleyUtility;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment{

    private Typeface robotoMedium;
    private RecyclerView playlistRecyclerView;
    private RecyclerView.Adapter playlistAdapter;
    private RecyclerView.LayoutManager playlistLayoutManager;
    /**
     * The adapter is handed this same list object, so items put into it are what the list shows
     * once the adapter is notified.
     */
    private ArrayList<Feeds> playlistDataset = new ArrayList<Feeds>();

    RelativeLayout noPlaylistLayout;
    TextView noPlaylistIcon;
    TextView noPlaylistText;
    private Typeface crafterIconFont;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_playlist, container, false);
        // Both typefaces are loaded from the app assets each time the view is created;
        // createFromAsset throws if a path does not match a packaged file.
        robotoMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        crafterIconFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/crafter-icon-font.ttf");

        playlistRecyclerView = (RecyclerView) rootView.findViewById(R.id.playlist_recycler_view);
        playlistLayoutManager = new LinearLayoutManager(getActivity());
        playlistRecyclerView.setLayoutManager(playlistLayoutManager);
        playlistAdapter = new MediaRvAdapter(playlistDataset, getActivity(), null);
        playlistRecyclerView.setAdapter(playlistAdapter);

        noPlaylistLayout = (RelativeLayout) rootView.findViewById(R.id.no_playlist_layout);
        noPlaylistIcon = (TextView) rootView.findViewById(R.id.no_playlist_icon);
        noPlaylistIcon.setTypeface(crafterIconFont);
        noPlaylistText = (TextView) rootView.findViewById(R.id.no_playlist_text);
        noPlaylistText.setTypeface(robotoMedium);

        // Called last, so every view above is already bound when the request starts.
        getPlaylist();

        return rootView;
    }

    private void getPlaylist(){
        // The user id comes from the application's stored profile and fills the %1$s slot as a
        // decimal string, e.g. id 42 ends the URL with "user_id=42". SERVER_URL is joined before
        // formatting, so a % inside it would be read as a format specifier.
        String url = String.format(BuildConfig.SERVER_URL + "api/v0/user/playlists?key=YOUR_API_KEY&user_id=%1$s",
                Long.toString(CrafterApplication.getProfileDetails().id));

        StringRequest getPlaylistRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        response.toString();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.toString();
                    }
                });

        // Volley runs the request off the main thread and delivers the result to the listeners
        // above on the main thread.
        VolleyUtility.getInstanceRequestQueue(getContext()).add(getPlaylistRequest);
    }
}
