/*
 * Shows the activity_deep_link layout only; no intent data is read here.
 */
package com.zenneno.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class DeepLinkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);
    }
}
