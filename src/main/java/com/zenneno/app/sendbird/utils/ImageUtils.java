/*
 * Loads an image url into a view, choosing the loader by the view's class.
 */
package com.zenneno.app.sendbird.utils;

import android.content.Context;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

public class ImageUtils {

    /** Fresco for its own views, Picasso for plain ImageViews. */
    public static void displayImageFromUrl(Context context, String url, ImageView imageView) {
        // Drawee views are given the url even when null or empty; plain ImageViews skip those, as
        // Picasso rejects an empty path.
        if (imageView instanceof SimpleDraweeView) {
            ((SimpleDraweeView) imageView).setImageURI(url);
        } else if (url != null && !url.isEmpty()) {
            Picasso.with(context).load(url).into(imageView);
        }
    }
}
