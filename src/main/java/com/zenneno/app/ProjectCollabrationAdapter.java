/*
 * Shows ProjectData entries as rows with the project's title, the message ProjectMeta builds and a
 * fixed project icon. A tapped row reports its entry to the click listener. The caller's list is
 * used directly for the count and for binding.
 */
package com.zenneno.app;

import android.content.Context;
import android.view.View;

import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.ProjectMeta;

import java.util.ArrayList;

public class ProjectCollabrationAdapter extends CommonListAdapter {

    private ArrayList<ProjectData> projectDetailsDataSet;

    public ProjectCollabrationAdapter(ArrayList<ProjectData> myDataset, Context context) {
        super(context);
        projectDetailsDataSet = myDataset;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Positions past the end of the list leave the recycled row as it was.
        if (projectDetailsDataSet != null && position < projectDetailsDataSet.size()) {
            // Entries without projectMeta show a blank row that can't be tapped.
            ProjectMeta projectMeta = projectDetailsDataSet.get(position).projectMeta;
            if (projectMeta != null) {
                bindView(holder, projectMeta.title, projectMeta.projectSubMsg(), R.drawable.ic_project, false);
                System.out.println("onBindViewHolder : setting up onclick listener" + position);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("onClickListener : " + position);
                        if (ProjectCollabrationAdapter.this.onItemClickedListener != null) {
                            // Reports the whole ProjectData, read by the captured position when
                            // the tap happens.
                            ProjectCollabrationAdapter.this.onItemClickedListener.onItemClicked(projectDetailsDataSet.get(position));
                        } else {
                            System.out.println("onClickListener : it's null" + position);
                        }
                    }
                });
            } else {
                bindView(holder, "", "", R.drawable.ic_project, false);
                // Holders are recycled, so a listener left from an earlier row has to be removed
                // explicitly.
                holder.layout.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return projectDetailsDataSet.size();
    }
}
