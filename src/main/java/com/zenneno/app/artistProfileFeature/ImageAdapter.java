package com.zenneno.app.artistProfileFeature;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Base of the image grid adapters, which hold their own lists and views.
 */
public abstract class ImageAdapter extends BaseAdapter {

    public ImageAdapter(Context context) {
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
