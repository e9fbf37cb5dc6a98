/*
 * Activity that only inflates the activity_any_fragment_contianer layout on creation and adds no
 * behavior of its own.
 */
package com.zenneno.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AnyFragmentContianerActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_any_fragment_contianer);
    }
    }
