/*
 * Member-picking screen that hosts a ProfileMultiSelectFragment built from the project JSON in the
 * intent extra. When the fragment reports a clicked profile, the activity returns it to its caller
 * as a string under "profileData" with RESULT_OK and closes. The toolbar's more button alternates
 * between two actions. The first tap switches the fragment to multi-select and changes the icon to
 * send. The next tap opens CreateMultiGroupChannelActivity with the selected profiles as JSON plus
 * the project JSON, but only when at least two profiles are selected.
 */
package com.zenneno.app.artistProfileFeature;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneno.app.CommonListAdapter;
import com.zenneno.app.CrafterToolbarActivity;
import com.zenneno.app.CreateMultiGroupChannelActivity;
import com.zenneno.app.ProfileMultiSelectFragment;
import com.zenneno.app.R;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.ProjectData;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ArtistChooserActivity extends CrafterToolbarActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ImageButton backIcon;
    private TextView moreIcon;
    private TextView title;
    ProfileMultiSelectFragment artistFragment;
    public static final int REQUEST_CODE = 10010;
    /**
     * Intent extra key for the project JSON string, which onCreate reads and passes on to the
     * fragment and to the channel screen.
     */
    public static final String INTENT_KEY_PROJECT = "projectMeta";

    /**
     * Chooses what the next more-button tap does: false enters multi-select, true sends the
     * selection. It is not saved with instance state, so a recreated screen starts at false.
     */
    boolean multiSelectMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this call must stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_artist_chooser);

        initToolbarWithMore();
        setMoreIcon(R.drawable.ic_invite_white_large);
        setToolbarTitle("Select Members");

        // The more-button listener captures this value, so it must stay effectively final.
        String projectJsonString = getIntent().getStringExtra(INTENT_KEY_PROJECT);
        ProjectData.newInstance(getIntent().getStringExtra(INTENT_KEY_PROJECT));
        // A screen made again keeps the list it had.
        artistFragment = (ProfileMultiSelectFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // restored decides both whether to build a fragment and whether to add it, so a recreated
        // activity never puts a second fragment into the container.
        boolean restored = artistFragment != null;
        if (!restored) {
            artistFragment = ProfileMultiSelectFragment.newInstance(-1, "", ArtistChooserActivity.class.getName(), projectJsonString);
        }
        // Runs on every onCreate, for new and restored fragments alike, so clicks reach the
        // current activity instance.
        artistFragment.delegateClickListener(new CommonListAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(Object data) {
                artistSelected(data);
            }
        });

        setMoreClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(multiSelectMode){
                    goToCreateChannelActivity(projectJsonString);
                }else{
                    setMoreIcon(R.drawable.ic_send_white);
                    artistFragment.setMultiSelectMode();
                }
                // The flag flips after every tap, whatever the outcome. For example, a send tap
                // with only one profile selected shows the toast and leaves the flag false, so the
                // next tap calls setMultiSelectMode again instead of sending.
                multiSelectMode = !multiSelectMode;
            }
        });

        if (!restored) {
            // The fragment is added only after its click listener is set. On restore the fragment
            // manager already holds it.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, artistFragment).commit();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    /**
     * Gson turns the selected profiles into a JSON array. For example, one selection only shows
     * the toast, while three start the channel screen with a three-element array. This activity
     * stays open underneath.
     */
    public void goToCreateChannelActivity(String projectJsonString){
        ArrayList<Profile> profiles = artistFragment.getSelectedProfiles();
        if(profiles.size() >= 2){
            String usersArrString = new Gson().toJson(profiles).toString();
            Log.i(TAG, usersArrString);
            Intent intent = new Intent(getContext(), CreateMultiGroupChannelActivity.class);
            intent.putExtra("profiles", usersArrString);
            intent.putExtra("project", projectJsonString);
            startActivity(intent);
        }else{
            Toast.makeText(getContext(), "Select atleast two members to start a Group Conversation.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled. Any other view id does nothing.
        if (v.getId() == R.id.back_icon) {
            finish();
        }
    }

    /**
     * data must be a Profile or the cast throws. The caller receives Profile.toString() output and
     * must parse that format.
     */
    private void artistSelected(Object data){
        Intent intent = new Intent();
        intent.putExtra("profileData", ((Profile)data).toString());
        setResult(RESULT_OK, intent);
        finish();
    }

}
