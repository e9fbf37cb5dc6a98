/*
 * Owner-side collaboration screen that reuses the parent's whole setup and adds a plus-button hook
 * that subclasses can override.
 */
package com.zenneno.app.collaboration;

import android.content.Intent;
import android.os.Bundle;

import com.zenneno.app.artistProfileFeature.ArtistChooserActivity;

public class AdminCollaborationActivity extends EachCollaborationActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * ExpiredCollaborationActivityForAdmin overrides this hook.
     */
    protected void onPrivateConversationPlusButtonClicked () {
        Intent intent = new Intent(getContext(), ArtistChooserActivity.class);
    }
}
