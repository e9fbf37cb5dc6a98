package com.zenneno.app.common.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.Filter;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A Filter feeding a RecyclerView adapter. performFiltering runs on a worker thread and
 * publishResults on the UI thread. The constructor is private, so only this class can create
 * instances.
 */
public class NameFilter extends Filter {
    private List<Object> actualList;
    private List<Object> filteredList;
    private RecyclerView.Adapter adapter;
    private String fieldNameToFilter;

    private NameFilter(RecyclerView.Adapter adapter, List<Object> actualList,
                       List<Object> filteredList, String fieldNameToFilter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        filteredList.clear();
        final FilterResults results = new FilterResults();

        // An empty constraint restores the full list.
        if (constraint.length() == 0) {
            //if no constraint specified, show all the items
            filteredList.addAll(actualList);
        } else {
            // The constraint is lower-cased and trimmed before use.
            final String filterPattern = constraint.toString().toLowerCase().trim();

            try {
                Field fieldValue = actualList.getClass().getField(fieldNameToFilter);

                fieldValue.get(actualList);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

        }

        System.out.println("Count Number " + filteredList.size());
        // The results hold the same list instance that is cleared and refilled here, not a copy.
        results.values = filteredList;
        results.count = filteredList.size();

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        System.out.println("Count Number 2 " + ((List) results.values).size());
        // Only notifies the adapter, which is expected to read the shared list.
        adapter.notifyDataSetChanged();
    }
}
