/*
 * Two switches, each showing a stored flag and writing it back on every change. The overlay switch
 * only stores its flag. The widget switch also calls BootReceiver.startServiceIfNeeded right after
 * storing, so the floating widget follows the switch at once.
 */
package com.solrovex.stickers.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.solrovex.stickers.R;
import com.solrovex.stickers.service.BootReceiver;
import com.solrovex.stickers.util.Preferences;

import static com.solrovex.stickers.utils.Constants.PREF_IS_STICKER_OVERLAY_ENABLED;

/**
 * The sticker overlay style, which MainActivity applies on return, and the floating widget, whose
 * polling service starts or stops at once.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Switch overlaySwitch = (Switch) findViewById(R.id.sticker_overlay_switch);
        // Defaults to true, so the overlay is on until it is turned off.
        overlaySwitch.setChecked(Preferences.getInstance().getBoolean(PREF_IS_STICKER_OVERLAY_ENABLED, true));
        overlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Nothing else happens here; the new value takes effect where it is next read.
                Preferences.getInstance().writeBoolean(PREF_IS_STICKER_OVERLAY_ENABLED, isChecked);
            }
        });

        Switch widgetSwitch = (Switch) findViewById(R.id.floating_widget_switch);
        // Off by default, as isFloatingWidgetEnabled returns false for a missing key.
        widgetSwitch.setChecked(Preferences.getInstance().isFloatingWidgetEnabled());
        widgetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored before startServiceIfNeeded runs, so any read of the flag in that call
                // sees the new value.
                Preferences.getInstance().setIsFloatingWidgetEnabled(isChecked);
                BootReceiver.startServiceIfNeeded(SettingActivity.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
