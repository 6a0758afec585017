/*
 * Builds a single Switch as the whole content view. The switch's starting state is read from the
 * tracker service, and each toggle is written back to the service.
 */
package com.gardevo.pcnetandroid.library.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.R;
import com.gardevo.pcnetandroid.analytics.TrackerService;

import javax.inject.Inject;

/**
 * The settings screen: the analytics switch.
 */
public class SettingsActivity extends Activity {
    @Inject
    TrackerService _trackerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injection must come before the switch is set up, because _trackerService stays null
        // until the graph fills it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        Switch analyticsSwitch = new Switch(this);
        analyticsSwitch.setText(R.string.analytics);
        // The checked state is set before the listener is attached, so setting the initial value
        // does not call setTrackerEnabled.
        analyticsSwitch.setChecked(_trackerService.getTrackerEnabled());
        analyticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                _trackerService.setTrackerEnabled(isChecked);
            }
        });
        setContentView(analyticsSwitch);
    }
}
