/*
 * Shows a list of profiles that is handed in at creation rather than fetched, reusing the
 * SearchPeopleFragment list. Each newInstance factory stores the list as a JSON string argument,
 * onCreate parses it back, and getDataFromServer fills the inherited list from it.
 */
package com.zenneno.app;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zenneno.app.model.Profile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class PeopleFragmentWithData extends SearchPeopleFragment{

    ArrayList<Profile> profiles;


    /**
     * A Bundle holds the list as a string, so Gson serializes it; the String overload expects JSON
     * already in that form.
     */
    public static PeopleFragmentWithData newInstance(ArrayList<Profile> profiles){

        PeopleFragmentWithData peopleFragmentWithData = new PeopleFragmentWithData();
        Bundle args = new Bundle();
        args.putString("profiles", new Gson().toJson(profiles).toString());
        peopleFragmentWithData.setArguments(args);

        return peopleFragmentWithData;
    }

    public static PeopleFragmentWithData newInstance(String profiles){

        PeopleFragmentWithData peopleFragmentWithData = new PeopleFragmentWithData();
        Bundle args = new Bundle();
        args.putString("profiles", profiles);
        peopleFragmentWithData.setArguments(args);

        return peopleFragmentWithData;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, profiles stays null and getDataFromServer only clears userArrayList.
        if(getArguments() != null){

            profiles = new Gson().fromJson(
                    getArguments().getString("profiles"),
                    new TypeToken<ArrayList<Profile>>(){}.getType());

        }
    }

    @Override
    protected void getDataFromServer() {

        userArrayList.clear();
        if(profiles != null){
            // An empty list clears and resyncs the adapter instead of adding rows.
            if(profiles.size() > 0){
                for (Profile profile :profiles) {
                    addUserToList(profile);
                }
            }else{

                profileAdapter.clear();
                profileAdapter.syncData();
                profileAdapter.notifyDataSetChanged();
            }
        }
    }
}
