package com.solrovex.stickers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.start.Start;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import apiserver.StickerApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the server stand-in, which starts before the application so
 * that its first requests reach it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StickerApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StickerApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Listeners of an earlier test's activities would still get this test's events.
     */
    @After
    public void forgetListeners() throws Exception {
        Field listeners = EventBroadcaster.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(EventBroadcaster.getInstance())).clear();
    }

    protected static void settle() throws InterruptedException {
        Start.settle();
    }

    protected static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    protected static ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.content_view);
    }

    /**
     * The grid of the page shown now.
     */
    protected static GridView currentGrid(MainActivity activity) throws InterruptedException {
        settle();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.content_view + ":" + pager(activity).getCurrentItem());
        return (GridView) page.getView().findViewById(R.id.gridview);
    }

    /**
     * Taps a sticker on a page, as a user picks one.
     */
    protected static void select(MainActivity activity, int page, int position) throws InterruptedException {
        pager(activity).setCurrentItem(page);
        GridView grid = currentGrid(activity);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        settle();
    }

    protected static void send(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.messenger_send_button).performClick();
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
