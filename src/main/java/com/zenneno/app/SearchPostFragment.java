/*
 * Inflates the post_search layout for display and adds no other behaviour, data or state.
 */
package com.zenneno.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SearchPostFragment extends Fragment {



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewGroup viewGroup= (ViewGroup) inflater.inflate(R.layout.post_search, container, false);

        return viewGroup;
    }

}
