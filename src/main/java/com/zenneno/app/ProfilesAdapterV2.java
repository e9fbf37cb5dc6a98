/*
 * Shows Profile rows with a name search and a profession filter. Two lists are kept:
 * myProfilesDataset is the caller's full list, and filteredList is a separate copy that rows,
 * count and clicks read. NameFilter scans the full list on a worker thread for profiles whose name
 * contains the search text and whose profession passes checkProfessionFilter. It then refills
 * filteredList on the main thread and notifies. Edit mode shows a delete button on every row
 * except the signed-in user's. Subclasses reshape rows by overriding bindView and
 * setupOnItemClickedListener.
 */
package com.zenneno.app;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import com.zenneno.app.model.Profile;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class ProfilesAdapterV2 extends CommonListAdapter {

    private static final String TAG = ProfilesAdapterV2.class.getSimpleName();
    /**
     * NameFilter holds this same list object and refills it in publishResults, so it may only be
     * cleared and refilled, never reassigned.
     */
    private ArrayList<Profile> filteredList;
    /**
     * The caller's list, not copied; every filter run starts from it.
     */
    private ArrayList<Profile> myProfilesDataset;
    private String searchString="";
    private NameFilter nameFilter;
    /**
     * An empty list puts no limit on professions. setProfessionFilters replaces it and
     * filter(String) clears it.
     */
    private ArrayList<String> professionFilter;

    private boolean editMode = false;
    private OnDeleteItemClickedListener deleteItemClickedListener;

    public interface OnDeleteItemClickedListener{
        void onDeleteItemClicked(Object object);
    }

    public ProfilesAdapterV2(ArrayList<Profile> myDataset, Context context) {
        super(context);
        myProfilesDataset = myDataset;
        filteredList = new ArrayList<>();
        filteredList.addAll(myDataset);
        // NameFilter gets filteredList and the full dataset by reference.
        nameFilter = new NameFilter(this, filteredList,myDataset,"name");
        professionFilter = new ArrayList<>();
    }

    @Override
    public boolean onFailedToRecycleView(ViewHolder holder) {
        // Animations are cleared and true returned, so RecyclerView reuses the holder despite its
        // transient state.
        holder.icon.clearAnimation();
        holder.itemView.clearAnimation();
        Log.i(TAG, "onFailedToRecycleView");
        return true;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (filteredList != null && position < filteredList.size()) {
            Profile profileDetailsItem = filteredList.get(position);
            if (profileDetailsItem != null) {
                // Builds the title as name, a comma and the profession. The Profile is passed on
                // so subclass overrides can use it.
                bindView(holder, profileDetailsItem.name+", " + profileDetailsItem.profession, profileDetailsItem.aboutYou, profileDetailsItem.avatar, true, profileDetailsItem);
                if (editMode) {
                    // getCurrentUser() is null when no one is signed in, so edit mode requires a
                    // signed-in user. Your own row never gets a delete button.
                    if (!profileDetailsItem.id.equals( FirebaseAuth.getInstance().getCurrentUser().getUid())){
                        // Visibility is set on every branch because a recycled holder may still
                        // show the button from an earlier row.
                        holder.extraButton.setVisibility(View.VISIBLE);
                        holder.extraButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (deleteItemClickedListener !=null ) {
                                    // The profile is read from filteredList at click time, by the
                                    // position captured at bind time.
                                    deleteItemClickedListener.onDeleteItemClicked(filteredList.get(position));
                                }
                            }
                        });
                    }else {
                        holder.extraButton.setVisibility(View.GONE);
                    }

                } else {
                    holder.extraButton.setVisibility(View.GONE);
                }

                // The thumbnail wins over the full avatar. If both are null, the icon keeps what
                // was set before.
                if (profileDetailsItem.avatarThumb != null ){
                    holder.icon.setImageURI(Uri.parse(profileDetailsItem.avatarThumb));
                } else if (profileDetailsItem.avatar != null) {
                    holder.icon.setImageURI(Uri.parse(profileDetailsItem.avatar));
                }

                // Kept separate so subclasses can change what a tap does.
                setupOnItemClickedListener(holder, position);
            }
        }
    }

    protected void setupOnItemClickedListener(final ViewHolder holder, final int position) {
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "onItemClicked()");
                if(ProfilesAdapterV2.this.onItemClickedListener!=null){
                    ProfilesAdapterV2.this.onItemClickedListener.onItemClicked(filteredList.get(position));
                }
            }
        });
    }

    /**
     * Adds a Profile parameter for subclass overrides; this base version draws only the texts and
     * image.
     */
    public void bindView(ViewHolder holder, String title, String subMsg, String avatarUrl, boolean showIcon,
                         Profile profile){
        super.bindView(holder, title, subMsg, avatarUrl, showIcon);
    }
    public class NameFilter extends Filter{
        private RecyclerView.Adapter adapter;

        private List<Profile> filteredList, actualList, tempList;
        private String fieldNameToFilter;

        private NameFilter(RecyclerView.Adapter adapter, List<Profile> filteredList, List<Profile> actualList, String fieldNameToFilter) {
            this.adapter = adapter;
            this.filteredList = filteredList;
            this.actualList = actualList;
            tempList = new ArrayList<>();
            tempList.addAll(filteredList);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs off the main thread, so the matches go into a list of their own.
            List<Profile> matches = new ArrayList<>();

            FilterResults filterResults = new FilterResults();
            // An empty search still applies the profession filter, so all profiles pass only while
            // no professions are selected.
            if (constraint.length() == 0) {
                // If search is empty, return all users that pass the profession filter
                Log.i("ProfileAdapterV2:", "filterResults: printing all but filtered");
                for(Profile pojo : actualList){
                    if (checkProfessionFilter(pojo)) {
                        matches.add(pojo);
                    }
                }
            } else {
                // Case-insensitive substring match after trimming, e.g. " AL " becomes "al" and
                // matches the name "Alex".
                String textToFilter = constraint.toString().toLowerCase().trim();

                for (Profile pojo: actualList){
                    if (pojo.name.toLowerCase().contains(textToFilter)) {
                        if (checkProfessionFilter(pojo)) {
                            matches.add(pojo);
                        }
                    }
                }
            }
            System.out.println("Count Number " + filteredList.size());
            filterResults.values = matches;
            filterResults.count = matches.size();
            return filterResults;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; the adapter's own list object is emptied and refilled in
            // place before the redraw.
            filteredList.clear();
            filteredList.addAll((List<Profile>)results.values);
            adapter.notifyDataSetChanged();
        }
    }

    private boolean checkProfessionFilter(Profile pojo) {
        // With no profession selected, every profile passes.
        if(professionFilter.size() < 1){
            //no filters selected, all true
            Log.i("ProfileAdapterV2", "checkProfessionFilter " + pojo.name + " - professionFilter <1");
            return true;
        }else{
            for(String professionFilter1 : professionFilter) {
                // Exact match ignoring case: a filter of "designer" passes "Designer" but not
                // "Graphic Designer", and a null profession never passes.
                if(professionFilter1.equalsIgnoreCase(pojo.profession)){
                    Log.i("ProfileAdapterV2", "checkProfessionFilter " + pojo.name + " - professionFilter <1");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removed from both lists by equals, so the profile stays gone after the next filter run too.
     */
    public void removeUser(Profile pojo){
        filteredList.remove(pojo);
        myProfilesDataset.remove(pojo);
        notifyDataSetChanged();
    }

    /**
     * Also empties the caller's list, since myProfilesDataset is that same object.
     */
    public void clear() {
        //clear both lists
        filteredList.clear();
        myProfilesDataset.clear();
        notifyDataSetChanged();
    }

    @Override
    public void setOnItemClickedListener(OnItemClickedListener OnItemClickedListener) {
        super.setOnItemClickedListener(OnItemClickedListener);
    }

    /**
     * Copies the whole dataset back in, dropping any search or profession filter until the next
     * filter run.
     */
    public void syncData() {
        filteredList.clear();
        notifyDataSetChanged();
        filteredList.addAll(myProfilesDataset);
        notifyDataSetChanged();
        Log.i("ProfilesAdapter", "syncData -- " + filteredList.toString());
    }

    public Filter getFilter() {
        return nameFilter;
    }
    /**
     * Profession filters are cleared first, so a name search spans every profession. Filtering is
     * asynchronous, so the rows change again when publishResults notifies.
     */
    public void filter(String searchString){
        this.searchString = searchString;
        professionFilter.clear();
        getFilter().filter(searchString);
        notifyDataSetChanged();
        printUsers();
    }
    @Override
    public int getItemCount() {
        return filteredList.size();
    }
    /**
     * Keeps the caller's list itself. A later filter(String) call clears that same object,
     * emptying the caller's list too. An empty search then shows every profile with a selected
     * profession once the filter publishes.
     */
    public void setProfessionFilters(ArrayList<String> professionFilter) {
        this.professionFilter = professionFilter;

        filteredList.clear();
        notifyDataSetChanged();
        searchString = "";
        getFilter().filter(searchString);
        notifyDataSetChanged();
    }

    /**
     * notifyDataSetChanged only schedules the rebind, so the listener assigned just after is in
     * place when rows are bound.
     */
    public void enableEditMode(boolean enableEditMode, OnDeleteItemClickedListener deleteItemClickedListener){
        this.editMode = enableEditMode;
        notifyDataSetChanged();
        this.deleteItemClickedListener = deleteItemClickedListener;
    }

    public void printUsers(){
    }
}
