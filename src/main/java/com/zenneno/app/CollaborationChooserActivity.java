/*
 * Shows a window pinned to the bottom of the screen that lists projects, and returns the one the
 * user picks to the caller as an activity result. onCreate parses the Profile JSON passed in the
 * "artist" extra with Gson. It hands the profile's string form to the fragment built by
 * CollaborationFragmentV2.newInstance and redirects that fragment's item clicks to
 * projectSelected. A pickable item ends the activity with RESULT_OK. Other items only show a
 * toast.
 */
package com.zenneno.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneno.app.common.ui.CrafterActivity;
import com.zenneno.app.model.Profile;
import com.google.gson.Gson;

public class CollaborationChooserActivity extends CrafterActivity implements View.OnClickListener{

    CollaborationFragmentV2 collaborationFragment;
    private Toolbar toolbar;
    private TextView title, moreIcon;
    private ImageButton backIcon ;

    public static final int REQUEST_CODE = 10010;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws,
        // so this call has to stay above the next one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_collaboration_chooser);
        Log.i("TAG", "in bottom sheet new");

        // Bottom gravity, full width and content height make the window sit as a sheet along the
        // bottom edge.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        initToolbar();

        String profileString = getIntent().getStringExtra("artist");
        Log.i("ArtistProfileActivity:", "init: ProfileString = "+profileString);

        Gson gson = new Gson();
        // The caller must put Profile JSON under "artist". The parsed profile is dereferenced
        // below without a null check.
        Profile profile= gson.fromJson(profileString,Profile.class);

        collaborationFragment = CollaborationFragmentV2.newInstance(1,profile.toString());

        // Clicks on the fragment's list are routed here instead of to the fragment's own handling,
        // so picking a row returns a result rather than opening another screen.
        collaborationFragment.delegateClickListener(new CommonListAdapter.OnItemClickedListener(){

            @Override
            public void onItemClicked(Object data) {
                projectSelected(data);
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.invite_collaboration_fragment_layout,
                collaborationFragment).commit();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.invite_collaboration_chooser_toolbar);
        setSupportActionBar(toolbar);
        title = (TextView)toolbar.findViewById(R.id.title);
        title.setText("Choose Project");

        backIcon = (ImageButton)toolbar.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);

        moreIcon = (TextView)toolbar.findViewById(R.id.ic_more);

    }

    @Override
    public void onClick(View v) {
        // Only the back icon is wired to this listener. Any other id does nothing.
        switch (v.getId()){
            case R.id.back_icon:
                finish();
        }
    }


    private void projectSelected(Object data) {
        Intent intent = new Intent();

        // The delegated click data must be a CollaborationsAdapter.CollaborationItem, or this cast
        // throws ClassCastException.
        CollaborationsAdapter.CollaborationItem item = (CollaborationsAdapter.CollaborationItem)data;

        // A non-null additionalInfo marks an item that cannot be chosen; the adapter's picker rows
        // render the same items without a click listener. Only items where it is null produce a
        // result.
        if(item.additionalInfo==null){
            // The key says id, but the value is the whole projectData string form; the id itself
            // is only logged.
            intent.putExtra("setProjectId",item.projectData.toString());
            Log.i("CollabChooser","projectId - "+item.projectData.id);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }else{
            Toast.makeText(this,"Choose other projectMeta",Toast.LENGTH_SHORT).show();
        }
    }
}
