package com.zenneno.app;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * The audio page of the older upload screen; its host implements OnFragmentInteractionListener.
 */
public class UploadAudioContentFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
