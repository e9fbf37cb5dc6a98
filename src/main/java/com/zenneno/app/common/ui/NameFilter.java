/*
 * A Filter that narrows a list of arbitrary objects by the text of one public field, read by
 * reflection, and hands the matches to a RecyclerView adapter. performFiltering builds the match
 * list from actualList. publishResults then replaces the contents of filteredList in place and
 * tells the adapter that its data changed.
 */
package com.zenneno.app.common.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.Filter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NameFilter extends Filter {
    private List<Object> actualList;
    private List<Object> filteredList;
    private RecyclerView.Adapter adapter;
    private String fieldNameToFilter;

    private NameFilter(RecyclerView.Adapter adapter, List<Object> actualList,
                       List<Object> filteredList, String fieldNameToFilter) {
        this.adapter = adapter;
        this.actualList = actualList;
        this.filteredList = filteredList;
        this.fieldNameToFilter = fieldNameToFilter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        final List<Object> matches = new ArrayList<>();
        final FilterResults results = new FilterResults();

        if (constraint.length() == 0) {
            //if no constraint specified, show all the items
            matches.addAll(actualList);
        } else {
            // The constraint is lower-cased and trimmed before use, and each item whose field
            // holds it is kept.
            final String filterPattern = constraint.toString().toLowerCase().trim();

            try {
                // getField finds only public fields, inherited ones included. The catches sit
                // outside the loop, so an item that lacks the field ends the scan and keeps only
                // the matches found before it.
                for (Object item : actualList) {
                    Field fieldValue = item.getClass().getField(fieldNameToFilter);
                    Object value = fieldValue.get(item);
                    // Items whose field is null are skipped. A constraint of only spaces trims to
                    // an empty pattern, which every non-null value contains. For example, ' Ann '
                    // becomes 'ann' and matches 'Joanna'.
                    if (value != null && value.toString().toLowerCase().contains(filterPattern)) {
                        matches.add(item);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

        }

        System.out.println("Count Number " + matches.size());
        // The results are a list of their own; publishResults copies them into the shared list on
        // the UI thread.
        results.values = matches;
        results.count = matches.size();

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        System.out.println("Count Number 2 " + ((List) results.values).size());
        filteredList.clear();
        filteredList.addAll((List<Object>) results.values);
        adapter.notifyDataSetChanged();
    }
}
