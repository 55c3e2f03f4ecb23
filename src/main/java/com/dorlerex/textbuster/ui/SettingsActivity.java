/*
 * Settings screen with a change-password link and a "save trips" checkbox stored through Prefs.
 * The listener is attached before the stored value is applied. If that value is true, setChecked
 * fires onCheckedChanged, which saves true again and enables the GPS text. If it is false, the box
 * is already unchecked, so no callback runs and the GPS text keeps the enabled state set in the
 * layout.
 */
package com.dorlerex.textbuster.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.util.Prefs;

public class SettingsActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    private CheckBox mSaveTrips;
    private TextView mGpsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        
        mGpsText = (TextView) findViewById(R.id.text_gps);
        mSaveTrips = (CheckBox) findViewById(R.id.check_save_trip);
        mSaveTrips.setOnCheckedChangeListener(this);
        
        mSaveTrips.setChecked(Prefs.getBooleanProperty(this, R.string.key_save_trips, false));
    }
    
    public void onChangePasswordClick(View v) {
        Intent i = new Intent(this, ChangePasswordActivity.class);
        startActivity(i);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Prefs.setBooleanProperty(this, R.string.key_save_trips, isChecked);
        mGpsText.setEnabled(isChecked);
    }
}
