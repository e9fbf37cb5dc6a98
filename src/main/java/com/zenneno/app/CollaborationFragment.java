/*
 * Lists the signed-in user's projects and either opens a project or passes the click to a
 * delegate. onCreateView builds the RecyclerView, starts fetchProjectDetails and installs a click
 * handler on a ProjectCollabrationAdapter. The fetch callback appends each delivered project to
 * the shared projects list, skipping ids already present, then refreshes the adapter and toggles
 * visibility. At click time the handler checks externalListener: when it is unset, the project is
 * opened in EachCollaborationActivity; when it is set, the click goes to the delegate.
 */
package com.zenneno.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneno.app.collaboration.EachCollaborationActivity;
import com.zenneno.app.common.ui.DividerItemDecoration;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.firebaseModels.OnDataReceivedListener;
import com.zenneno.app.firebaseModels.ProjectsModel;
import com.zenneno.app.model.ProjectData;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class CollaborationFragment extends Fragment{


    private RecyclerView projectsRecyclerView;
    private RecyclerView.LayoutManager projectsLayoutManager;
    TextView noProjectsIcon;
    RelativeLayout noProjectsLayout;
    TextView noProjectsText;
    private Typeface robotoMedium,crafterIconFont;
    /**
     * The list given to the adapter and appended to by the fetch callback. Entries are unique by
     * id.
     */
    private ArrayList<ProjectData> projects;
    private CommonListAdapter projectsAdapter;
    /**
     * Null selects the default open-a-project behaviour. Any non-null value takes over every
     * click.
     */
    private CommonListAdapter.OnItemClickedListener externalListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        robotoMedium = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Medium.ttf");
        crafterIconFont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/crafter-icon-font.ttf");

        ViewGroup view = (ViewGroup) inflater.inflate
                (R.layout.fragment_collaboration, container, false);
        projectsRecyclerView = (RecyclerView) view.findViewById(R.id.projects_recycler_view);
        projectsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),R.drawable.recyclerview_divider_item_decoration));

        noProjectsLayout = (RelativeLayout) view.findViewById(R.id.no_projects_layout);
        noProjectsIcon = (TextView) view.findViewById(R.id.no_projects_icon);

        //Show up the no projects tab here
        noProjectsLayout.setVisibility(View.VISIBLE);

        projectsLayoutManager = new LinearLayoutManager(getActivity());
        projectsRecyclerView.setLayoutManager(projectsLayoutManager);

        // This runs before projects is assigned on the next line. Its callback reads projects, so
        // it depends on results arriving after this method has moved past these lines.
        fetchProjectDetails();
        projects = new ArrayList<>();
        // The same projects instance is passed here that the fetch callback later appends to.
        projectsAdapter = new ProjectCollabrationAdapter(projects, getActivity());
        projectsRecyclerView.setAdapter(projectsAdapter);


        projectsAdapter.setOnItemClickedListener(new CommonListAdapter.OnItemClickedListener(){
            @Override
            public void onItemClicked(Object data) {
                System.out.println("item clicked");
                // The adapter must report ProjectData objects, or this cast throws.
                ProjectData projectData = (ProjectData) data;
                if(externalListener==null){
                    System.out.println("non delegated");
                    Toast.makeText(getContext(),"non delegated",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(), EachCollaborationActivity.class);
                    intent.
                            putExtra("ProjectDetails",projectData.toString());
                    getContext().startActivity(intent);
                }else{
                    externalListener.onItemClicked(data);
                }
            }
        });
        return view;
    }

    /**
     * The stored delegate is read at click time, not when the adapter's listener is installed, so
     * it can be set before or after onCreateView runs.
     */
    public void delegateClickListener(CommonListAdapter.OnItemClickedListener externalListener){

        Toast.makeText(getContext(),"set delegation",Toast.LENGTH_SHORT).show();
        this.externalListener = externalListener;
    }

    private void initAdapter(ArrayList<ProjectData> projectDetails) {
        System.out.println("inside init adapter");
        projectsAdapter = new ProjectCollabrationAdapter(projectDetails,getActivity());
        projectsRecyclerView.setAdapter(projectsAdapter);
        projectsAdapter.notifyDataSetChanged();
    }

    private void fetchProjectDetails(){
        ProgressDialog.show(getContext());
        // FirebaseAuth returns a null current user when nobody is signed in, so this needs a
        // signed-in user.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        ProjectsModel.getProjectList(uid, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object projectData) {
                // Each delivery carries one object that is cast to ProjectData. A null delivery
                // skips straight to hiding the progress dialog.
                if (projectData != null){
                    boolean found =false;

                    ProjectData newProjectData = (ProjectData)projectData;
                    if (projects.size() != 0){
                        // Linear scan by id. With ids [a, b] in the list, a new b sets found and
                        // is dropped, while a new c is appended.
                        for (ProjectData projectDataTemp: projects){
                            if (projectDataTemp.id.equals(newProjectData.id)){
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found){
                        Log.i("CollaborationActivity","adding projectMeta: "+newProjectData.projectMeta.toString());
                        projects.add(newProjectData);
                    }
                    // The same adapter is set again before notifying, so the RecyclerView redraws
                    // from the current contents of projects.
                    projectsRecyclerView.setAdapter(projectsAdapter);
                    projectsAdapter.notifyDataSetChanged();
                    ProgressDialog.hide(getContext());

                    Log.i("CollaborationActivity","fetchProjectDetails: "+newProjectData.projectMeta.toString());

                    if(projects == null){
                        noProjectsLayout.setVisibility(View.VISIBLE);
                        projectsRecyclerView.setVisibility(View.INVISIBLE);

                    } else {
                        noProjectsLayout.setVisibility(View.INVISIBLE);
                        projectsRecyclerView.setVisibility(View.VISIBLE);
                    }
                    System.out.println("projects arraylist length---"+projects.size());
                    // Whatever the branch above chose, every non-null delivery ends with the list
                    // shown and the placeholder hidden.
                    noProjectsLayout.setVisibility(View.INVISIBLE);
                    projectsRecyclerView.setVisibility(View.VISIBLE);
                }
                ProgressDialog.hide(getContext());
            }
        });

    }
}
