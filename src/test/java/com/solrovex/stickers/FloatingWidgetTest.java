/*
 * Covers the floating chat head: the boot-time restart of StickerService's polling, the head shown
 * while Messenger's process is in front, and the overlay-permission prompt. StickerService decides
 * which app is in front. When that app is Messenger it starts ChatHeadService, which adds a view
 * to the window manager; when it is another app it stops that service.
 */
package com.solrovex.stickers;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.solrovex.stickers.service.StickerService;
import com.solrovex.stickers.util.ChatHeadService;
import com.solrovex.stickers.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatingWidgetTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    private void boot() throws InterruptedException {
        // setPackage limits delivery to the app's own package, so only its own receivers get the
        // boot broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        settle();
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Makes the app in front the one StickerService sees, then polls once. Without usage access
     * it takes the first running process.
     */
    private void pollWith(String topApp) {
        // MODE_IGNORED on usage-stats access is what sends the service to the running-process list
        // set next.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = topApp;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // Runs one poll: the service is created and given a start command with flags 0 and start
        // id 1.
        Robolectric.buildService(StickerService.class).create().startCommand(0, 1);
    }

    @Test
    public void aBootAfterTheFirstRestartsThePollingWhenTheWidgetIsOn() throws Exception {
        Preferences.getInstance().setIsFloatingWidgetEnabled(true);
        // The first boot clears the first-run flag and, as asserted, schedules no polling alarm.
        boot();
        assertFalse(Preferences.getInstance().isFirstRun());
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());

        // A later boot with the widget on schedules the alarm and starts StickerService.
        boot();
        assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());
        assertEquals(StickerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theHeadShowsWhileMessengerIsInFrontAndOpensTheApp() throws Exception {
        Preferences.getInstance().setIsFloatingWidgetEnabled(true);
        pollWith("com.facebook.orca");
        assertEquals(ChatHeadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Robolectric records a started service without creating it, so the head service is built
        // here so that it adds its window view.
        ServiceController<ChatHeadService> head = Robolectric.buildService(ChatHeadService.class).create();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, windows.getViews().size());
        View view = windows.getViews().get(0);
        // TYPE_PHONE makes the head a window that shows above other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, ((WindowManager.LayoutParams) view.getLayoutParams()).type);
        view.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // An activity started from a service needs FLAG_ACTIVITY_NEW_TASK, because there is no
        // task for it to join.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With another app in front, the poll stops ChatHeadService, and destroying the service
        // must remove its view.
        pollWith("com.example.other");
        assertEquals(ChatHeadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        head.destroy();
        assertEquals(0, windows.getViews().size());
    }

    @Test
    public void withoutTheOverlayPermissionTheAppAsksAndCancelTurnsTheWidgetOff() throws Exception {
        Preferences.getInstance().setIsFloatingWidgetEnabled(true);
        // Permission is denied before launch, so the check runs with it missing; cancel must then
        // clear the saved setting, not only dismiss the dialog.
        ShadowSettings.setCanDrawOverlays(false);
        launch();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(Preferences.getInstance().isFloatingWidgetEnabled());
    }
}
