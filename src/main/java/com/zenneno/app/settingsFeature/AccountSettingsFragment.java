package com.zenneno.app.settingsFeature;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * The account settings page; SettingsActivity implements OnFragmentInteractionListener.
 */
public class AccountSettingsFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
