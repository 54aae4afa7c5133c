/*
 * Opens SettingActivity from the main screen's settings menu item, using the intent the main
 * screen started for a result. openSettings stores that activity and request in fields so the
 * overlay test can later hand a result back. Turning the overlay switch off restyles the main
 * grids once that result arrives. The floating widget switch starts StickerService and schedules
 * an alarm when turned on, and stops the service and leaves no alarm when turned off.
 */
package com.solrovex.stickers;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.Switch;

import com.solrovex.stickers.activity.SettingActivity;
import com.solrovex.stickers.service.StickerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {
    private MainActivity main;
    private ShadowActivity.IntentForResult request;

    private SettingActivity openSettings() throws Exception {
        main = launch();
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_settings));
        request = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();
    }

    @Test
    public void turningTheOverlayOffRestylesTheGridsOnReturn() throws Exception {
        SettingActivity settings = openSettings();
        View cell = currentGrid(main).getChildAt(0);
        // With the overlay on, a grid cell draws a foreground.
        assertNotNull(cell.getForeground());

        ((Switch) settings.findViewById(R.id.sticker_overlay_switch)).setChecked(false);
        // Even a cancelled result makes the main screen restyle. The grid is fetched again after
        // settle because the cell views are rebuilt.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        settle();

        GridView home = currentGrid(main);
        assertNull(home.getChildAt(0).getForeground());
        // With the overlay off, the cell keeps a background but loses its foreground.
        assertNotNull(home.getChildAt(0).getBackground());
    }

    @Test
    public void theFloatingWidgetSwitchSchedulesAndCancelsThePolling() throws Exception {
        SettingActivity settings = openSettings();
        Switch widget = (Switch) settings.findViewById(R.id.floating_widget_switch);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));

        // Switching on must both start the service and schedule an alarm; switching off must stop
        // the service and leave no alarm.
        widget.setChecked(true);
        assertEquals(StickerService.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());
        assertNotNull(alarms.getNextScheduledAlarm());

        widget.setChecked(false);
        assertEquals(StickerService.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());
        assertNull(alarms.getNextScheduledAlarm());
    }
}
