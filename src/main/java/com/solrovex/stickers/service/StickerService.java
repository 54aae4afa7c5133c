/*
 * Service that, on each start command, starts or stops ChatHeadService depending on the
 * floating-widget preference and on whether the foreground package matches a fixed package string.
 * BootReceiver's repeating alarm sends start commands again and again, so this check runs
 * periodically. Foreground detection depends on the OS level: before Lollipop it reads the top
 * running task; from Lollipop on it uses usage stats when usage access is allowed, and the running
 * process list when it is not.
 */
package com.solrovex.stickers.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import com.solrovex.stickers.util.ChatHeadService;
import com.solrovex.stickers.util.Preferences;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StickerService extends Service {

    public StickerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Orders usage stats by last-used time, most recent first.
     */
    static class RecentUseComparator implements Comparator<UsageStats> {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public int compare(UsageStats lhs, UsageStats rhs) {
            return (lhs.getLastTimeUsed() > rhs.getLastTimeUsed()) ? -1
                    : (lhs.getLastTimeUsed() == rhs.getLastTimeUsed()) ? 0
                            : 1;
        }
    }

    private RecentUseComparator mRecentComp = new RecentUseComparator();


    /**
     * Asks for usage stats from the last second and returns the package used most recently, or
     * null when the query gives no entries.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) String getTopPackage() {
        String topPackageName;
        long time = System.currentTimeMillis();
        UsageStatsManager mUsageStatsManager =
                (UsageStatsManager) getSystemService(
                        Context.USAGE_STATS_SERVICE);
        List<UsageStats> stats = mUsageStatsManager
                .queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                        time - 1000, time);
        if (stats == null) { return null; }
        if (stats.size() == 0) { return null; }
        Collections.sort(stats, mRecentComp);
        topPackageName = stats.get(0).getPackageName();
        return topPackageName;
    }

    public boolean isMessengerInForground(){
        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String topPackageName = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Usage access not granted: the first entry of the running process list is taken as
            // the foreground name.
            if (needPermissionForBlocking(getApplicationContext())) {
                final List<ActivityManager.RunningAppProcessInfo> tasks =
                        activityManager.getRunningAppProcesses();
                topPackageName = tasks.get(0).processName;
            } else {
                topPackageName = getTopPackage();
            }
        } else {
            topPackageName = activityManager
                    .getRunningTasks(1)
                    .get(0).baseActivity.getPackageName();
        }
        // This is a substring match, so any package name containing the fixed string counts.
        if (topPackageName != null && topPackageName
                .contains("com.facebook.orca")) {
            return true;
        }

        return false;
    }

    @Override public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Both conditions are checked on every command; if either fails, ChatHeadService is
        // stopped, which also covers the preference being turned off.
        if (Preferences.getInstance().isFloatingWidgetEnabled()
                && isMessengerInForground()) {
            startService(new Intent(this, ChatHeadService.class));
        } else {
            stopService(new Intent(this, ChatHeadService.class));
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns true when the usage-stats op is anything other than MODE_ALLOWED for this app
     * (MODE_DEFAULT included), and also when the app's own package cannot be found.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public static boolean needPermissionForBlocking(final Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
            final AppOpsManager appOpsManager =
                    (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow returns a mode instead of throwing when the op is denied.
            int mode = appOpsManager.checkOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
            return (mode != AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            // Treat an unknown package as lacking the permission
        }
        return true;
    }
}
