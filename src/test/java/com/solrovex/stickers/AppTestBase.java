package com.solrovex.stickers;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.solrovex.stickers.activity.PackManagerActivity;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.EventListener;
import com.solrovex.stickers.common.StickerEvent;
import com.solrovex.stickers.data.entity.StickerEntity;
import com.solrovex.stickers.start.Start;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import apiserver.StickerApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the server stand-in, which starts before the application so
 * that its first requests reach it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    protected static StickerApiServer server;
    private static ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StickerApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The normal permissions that the manifest asks for are granted at install; and, as on a device
     * without Play services, the ad id service does not bind (the Facebook SDK asks for it).
     */
    @Before
    public void device() throws Exception {
        Start.install();
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /**
     * The next test gets a fresh server, started before its application, and none of this test's
     * listeners, which would still get its events.
     */
    @After
    public void reset() throws Exception {
        main = null;
        server.stop();
        server = StickerApiServer.start();
        Field listeners = EventBroadcaster.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(EventBroadcaster.getInstance())).clear();
    }

    protected static void settle() throws InterruptedException {
        Start.settle();
    }

    protected static MainActivity launch() throws InterruptedException {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * A MainActivity launched earlier in the test goes to the background, as on a device.
     */
    protected static MainActivity launch(Intent intent) throws InterruptedException {
        if (main != null) {
            main.pause().stop();
        }
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return main.get();
    }

    protected static ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.content_view);
    }

    protected static View currentPage(MainActivity activity) throws InterruptedException {
        settle();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.content_view + ":" + pager(activity).getCurrentItem());
        return page.getView();
    }

    /**
     * The grid of the page shown now, or null.
     */
    protected static GridView currentGrid(MainActivity activity) throws InterruptedException {
        return (GridView) currentPage(activity).findViewById(R.id.gridview);
    }

    /**
     * The stickers or packs a grid shows: while there is a banner its adapter adds a row of blank
     * cells.
     */
    protected static int shown(GridView grid) {
        return grid.getAdapter().getCount() - grid.getNumColumns();
    }

    /**
     * Taps a sticker on a page, as a user picks one.
     */
    protected static void select(MainActivity activity, int page, int position) throws InterruptedException {
        pager(activity).setCurrentItem(page, false);
        GridView grid = currentGrid(activity);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        settle();
    }

    /**
     * The sticker that a tap on a grid selects.
     */
    protected static StickerEntity pick(GridView grid, int position) {
        final List<StickerEntity> selected = new ArrayList<>();
        EventListener listener = new EventListener() {
            @Override
            public void onStickerEventFired(StickerEvent e) {
                if (e.getCommand() == 2) {
                    selected.add((StickerEntity) e.getData());
                }
            }
        };
        EventBroadcaster.getInstance().register(listener);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        EventBroadcaster.getInstance().unregister(listener);
        return selected.get(0);
    }

    /**
     * Buys a pack listed in the pack manager that the add button opens, then goes back.
     */
    protected static void buy(MainActivity activity, int listed) throws InterruptedException {
        activity.findViewById(R.id.add_button).performClick();
        Intent manage = shadowOf(activity).getNextStartedActivityForResult().intent;
        PackManagerActivity manager = Robolectric.buildActivity(PackManagerActivity.class, manage).setup().get();
        settle();
        ((ListView) manager.findViewById(R.id.featured_list)).getChildAt(listed).findViewById(R.id.action_button).performClick();
        settle();
        shadowOf(activity).receiveResult(manage, Activity.RESULT_CANCELED, null);
        settle();
    }

    protected static void send(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.messenger_send_button).performClick();
        settle();
    }

    /**
     * The Facebook share dialog that the activity started reports a post, as its web dialog does.
     */
    protected static void shareSucceeds(Activity activity) throws InterruptedException {
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        Bundle results = new Bundle();
        results.putString("post_id", "post-1");
        Intent reply = new Intent().putExtras(share.intent.getExtras())
                .putExtra("com.facebook.platform.protocol.RESULT_ARGS", results);
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, reply);
        settle();
    }

    /**
     * Messenger, with the protocol version that its platform provider reports.
     */
    protected static void installMessenger() {
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(messenger);
        Robolectric.setupContentProvider(MessengerProvider.class, "com.facebook.orca.provider.MessengerPlatformProvider");
    }

    public static class MessengerProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"version"});
            cursor.addRow(new Object[]{20150314});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
