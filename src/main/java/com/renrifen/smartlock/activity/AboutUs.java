package com.renrifen.smartlock.activity;

import android.os.Bundle;

import com.renrifen.smartlock.R;

/**
 * About the app, opened from the side menu.
 */
public class AboutUs extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setActionBarTitle(getString(R.string.about_us));
    }
}
