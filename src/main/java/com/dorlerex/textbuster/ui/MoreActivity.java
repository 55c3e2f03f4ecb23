/*
 * Each button starts its screen on top of this one, which stays on the back stack so Back returns
 * here.
 */
package com.dorlerex.textbuster.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorlerex.textbuster.R;

/**
 * Opens the privacy policy and the terms of use.
 */
public class MoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
    }

    /**
     * An explicit intent to an activity class in this app.
     */
    public void onPrivacyPolicyClick(View v) {
        startActivity(new Intent(this, PrivacyActivity.class));
    }

    public void onTermsOfUseClick(View v) {
        startActivity(new Intent(this, TermsActivity.class));
    }
}
