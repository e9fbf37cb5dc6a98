package com.zenneno.app.settingsFeature;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * The notifications settings page; SettingsActivity implements OnFragmentInteractionListener.
 */
public class NotificationsSettingsFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
