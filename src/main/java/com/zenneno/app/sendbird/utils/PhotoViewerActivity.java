/*
 * Shows the image from the "url" extra in a full-screen Fresco view built in code, with no layout
 * file, and closes on a tap.
 */
package com.zenneno.app.sendbird.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One image, from the url extra, over the whole screen; a tap closes it.
 */
public class PhotoViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleDraweeView photo = new SimpleDraweeView(this);
        // Opaque black fills the area the fitted image leaves uncovered.
        photo.setBackgroundColor(0xFF000000);
        // FIT_CENTER scales the whole image to fit inside the view, keeping its aspect ratio.
        photo.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // A missing "url" extra passes null, and the view shows nothing.
        photo.setImageURI(getIntent().getStringExtra("url"));
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setContentView(photo);
    }
}
