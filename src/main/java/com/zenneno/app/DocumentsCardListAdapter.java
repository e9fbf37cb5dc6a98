/*
 * Binds ProjectFile entries to RecyclerView rows showing each file's name and a human-readable
 * size. Each row is inflated from file_list_item_layout. The ViewHolder finds its two text views
 * and applies the Roboto font through the adapter's context, and onBindViewHolder fills them for
 * the position. The list is kept by reference, so changes show only after the adapter is notified.
 */
package com.zenneno.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenneno.app.firebaseModels.ProjectFile;
import com.zenneno.app.util.TypefaceUtil;

import java.util.ArrayList;

public class DocumentsCardListAdapter extends RecyclerView.Adapter<DocumentsCardListAdapter.ViewHolder> {

    /**
     * Stored as passed in, not copied; getItemCount reads its size, so it must be non-null.
     */
    private ArrayList<ProjectFile> documents;
    private Context context;


    public Context getContext() {
        return context;
    }

    public DocumentsCardListAdapter(ArrayList<ProjectFile> documents, Context context) {
        this.documents = documents;
        this.context = context;
    }

    @Override
    public DocumentsCardListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.file_list_item_layout, parent, false);
        // viewType is passed to the holder, which does not use it; all rows share one layout.
        return new DocumentsCardListAdapter.ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final DocumentsCardListAdapter.ViewHolder holder, final int position) {
        // The holder keeps the ProjectFile for its current position in mItem.
        holder.mItem = documents.get(position);
        ProjectFile file = documents.get(position);
        holder.filename.setText(file.name);
        // The size in bytes goes to ProjectFile.humanReadableByteCount with true, and the empty
        // string turns the result into a String for setText.
        holder.size.setText(ProjectFile.humanReadableByteCount(file.size, true)+"");
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    /**
     * Non-static inner class, so its constructor can use the adapter's context to apply fonts.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ProjectFile mItem;
        TextView filename;
        TextView size;
        public ViewHolder(View view, int viewType) {
            super(view);
            filename = view.findViewById(R.id.file_name);
            size = view.findViewById(R.id.file_size_view);
            //setting fonts
            TypefaceUtil.applyRobotoFont(filename, context);
            TypefaceUtil.applyRobotoFont(size, context);
        }
    }
}
