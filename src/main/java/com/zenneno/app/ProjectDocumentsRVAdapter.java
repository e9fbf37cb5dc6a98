/*
 * RecyclerView adapter that lists project documents, showing each one's name, a relative time from
 * its creation timestamp, and a checkbox. It keeps two lists: mValues is the full source list, and
 * filteredList is what is actually drawn. CustomFilter rebuilds filteredList from mValues. The
 * delete methods change mValues and then call syncData, which copies all of mValues back and so
 * clears any active filter. Row clicks, "more" clicks and checkbox changes are passed to
 * DocumentActionListener. The selection count is recomputed over mValues each time a checkbox
 * changes.
 */
package com.zenneno.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.TextView;

import com.zenneno.app.firebaseModels.ProjectFile;
import com.zenneno.app.util.CustomDateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProjectDocumentsRVAdapter extends RecyclerView.Adapter<ProjectDocumentsRVAdapter.ViewHolder> {

    /**
     * Created once in the constructor and returned by getFilter, so every filter call shares this
     * adapter's lists.
     */
    private CustomFilter customFilter;
    /**
     * Same list object the caller passed in, not a copy, so removals made here are visible to the
     * caller's reference too.
     */
    private List<ProjectFile> mValues;
    /**
     * Rows drawn on screen; adapter positions index into this list, never into mValues.
     */
    private List<ProjectFile> filteredList;
    private Context context;

    private DocumentActionListener listener;

    public interface DocumentActionListener {
        void onDocumentClicked(ProjectFile document);
        void onDocumentMoreButtonClicked(ProjectFile document);
        void onDocumentSelected(int count);
    }

    /**
     * filteredList starts as a copy of every item, so all documents show before any filter runs.
     */
    public ProjectDocumentsRVAdapter(List<ProjectFile> items, Context context, DocumentActionListener listener) {
        mValues = items;
        this.context = context;
        this.customFilter = new CustomFilter(this);
        this.filteredList = new ArrayList<>();
        filteredList.addAll(mValues);
        this.listener = listener;
    }

    /**
     * Sorts both lists by ProjectFile's natural ordering. It does not notify the view, so the
     * caller must trigger a redraw.
     */
    public void sortByDate() {
        Collections.sort(mValues);
        Collections.sort(filteredList);
    }

    /**
     * Resets the visible rows to the whole list and discards any filter result.
     */
    public void syncData() {
        filteredList.clear();
        filteredList.addAll(mValues);
        Log.i("DocumentsAdapter", filteredList.toString());
    }


    boolean isInSelectMode = false;

    /**
     * Flips the flag and redraws every row.
     */
    public void toggleSelect() {
        isInSelectMode = !isInSelectMode;
        notifyDataSetChanged();
    }

    public void deleteItem(ProjectFile file) {
        mValues.remove(file);
        syncData();
        notifyDataSetChanged();
    }

    /**
     * Checked documents are collected first and removed afterwards, because removing from mValues
     * inside its own for-each loop would throw ConcurrentModificationException.
     */
    public void deleteSelected() {
        ArrayList<ProjectFile> checkedList = new ArrayList<>();
        for (ProjectFile document : mValues) {
            if (document.isChecked) {
                checkedList.add(document);
            }
        }
        for (ProjectFile document : checkedList) {
            mValues.remove(document);
        }
        syncData();
        for (ProjectFile item : filteredList) {
            Log.i("TAG", "final list - " + item.toString());
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.project_document_item, parent, false);
        return new ViewHolder(view);
    }

    public Filter getFilter() {
        return customFilter;
    }

    /**
     * The click and checkbox listeners read holder.mItem when they fire rather than the bound
     * position, so they act on whatever document the recycled holder currently shows.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // Do the binding here

        holder.mItem = filteredList.get(position);

        Log.i("TAG", "binding - " + holder.mItem.toString());

        final ProjectFile file = filteredList.get(position);
        holder.mModifiedDateView.setText(CustomDateUtil.getRelativeTime(file.getCreatedAtLong()));
        holder.mNameView.setText(filteredList.get(position).name);
        // mItem is already this file, so if a listener left over from an earlier binding fires
        // here, it writes the same value back to this file.
        holder.mCheckbox.setChecked(file.isChecked);

        holder.mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                holder.mItem.isChecked = isChecked;
                // Counts across mValues rather than filteredList, so checked documents hidden by a
                // filter still count: 2 visible and 1 hidden checked item reports 3.
                int selected = 0;
                for (ProjectFile document : mValues) {
                    Log.i("TAG", " document:" + document.name + " is checked - " + document.isChecked);
                    if (document.isChecked) {
                        selected++;
                    }
                }
                listener.onDocumentSelected(selected);
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDocumentMoreButtonClicked(holder.mItem);
            }
        });

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDocumentClicked(holder.mItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.i("DocumentsAdapter", "size = " + filteredList.size());
        return filteredList.size();
    }




    /**
     * Inner class, so it reads mValues and writes filteredList directly; the adapter reference is
     * used only to notify.
     */
    public class CustomFilter extends Filter {
        private ProjectDocumentsRVAdapter adapter;

        private CustomFilter(ProjectDocumentsRVAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        /**
         * An empty constraint restores all items. Otherwise the trimmed text is matched
         * case-insensitively as a substring of the name, so "  Plan " keeps "Site Plan.pdf". It
         * runs off the main thread, so the results are a list of their own.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            final List<ProjectFile> matches = new ArrayList<>();
            final FilterResults results = new FilterResults();

            if (constraint.length() == 0) {
                matches.addAll(mValues);
            } else {
                // The emptiness test uses the raw constraint, so a constraint of only spaces trims
                // to "". Since every name contains "", every document matches.
                final String filterPattern = constraint.toString().toLowerCase().trim();

                for (final ProjectFile document : mValues) {
                    if (document.name.toLowerCase().contains(filterPattern)) {
                        matches.add(document);
                    }
                }
            }
            System.out.println("Count Number " + matches.size());
            results.values = matches;
            results.count = matches.size();
            return results;
        }


        /**
         * filteredList takes the results here, on the main thread, and the list is redrawn.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            System.out.println("Count Number 2 " + ((List<ProjectFile>) results.values).size());
            filteredList.clear();
            filteredList.addAll((List<ProjectFile>) results.values);
            this.adapter.notifyDataSetChanged();
        }
    }


    /**
     * Looks up the row's child views once per inflated row so that binding does not search the
     * view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final CheckBox mCheckbox;
        public final TextView mIconView;
        public final TextView mModifiedDateView;
        public final TextView mNameView;
        public final TextView moreButton;
        public ProjectFile mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mCheckbox = (CheckBox) view.findViewById(R.id.document_checkbox);
            mIconView = (TextView) view.findViewById(R.id.document_icon);
            mModifiedDateView = (TextView) view.findViewById(R.id.document_modified_date);
            mNameView = (TextView) view.findViewById(R.id.document_name);
            moreButton = (TextView) view.findViewById(R.id.document_more_view);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mNameView.getText() + "'";
        }
    }
}
