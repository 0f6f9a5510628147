/*
 * Shows the help layout with its title in the shared title bar; BaseActivity wires the back
 * button.
 */
package com.renrifen.smartlock.activity;

import android.os.Bundle;

import com.renrifen.smartlock.R;

/**
 * Help text, opened from the side menu.
 */
public class HelpCenter extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        setActionBarTitle(getString(R.string.help_center));
    }
}
