/*
 * A static screen: it only inflates its layout and uses none of the shared helpers it inherits.
 */
package com.talnenor.skullbackgrounds.activities;

import android.os.Bundle;

import com.talnenor.skullbackgrounds.R;

/**
 * Tells what the app does.
 */
public class InfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
