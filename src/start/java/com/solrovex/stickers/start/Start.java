package com.solrovex.stickers.start;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.NoLoopPipelineFactory;
import com.facebook.imagepipeline.producers.HttpUrlConnectionNetworkFetcher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import apiserver.StickerApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric, its host here, the way Android launches it: the manifest's launcher
 * activity, through the application class, against the server stand-in. It waits until the
 * start-up replies and images are in, writes a screenshot of the screen and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowSoLoaderShim.class, ShadowNativeMemoryChunk.class})
public class Start {
    public static final File SCREENSHOT = new File("target/start-screenshot.png");

    private static StickerApiServer server;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Before the application is created, so that its first requests reach the stand-in too.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StickerApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        install();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        settle();

        // Fresco fades a new image in from its first draw.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(bitmap));
        SCREENSHOT.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(SCREENSHOT);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        System.out.println("Screen of " + launcher.getSimpleName() + " (screenshot: " + SCREENSHOT + "):");
        printTexts(screen);
    }

    /**
     * Grants the normal permissions that the manifest asks for, as a device does at install (Google
     * Analytics switches itself off without ACCESS_NETWORK_STATE).
     */
    public static void install() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        List<String> requested = Arrays.asList(app.getPackageManager().getPackageInfo(
                app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (String normal : new String[]{android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE}) {
            if (requested.contains(normal)) {
                shadowOf(app).grantPermissions(normal);
            }
        }
    }

    /**
     * Runs the main looper, its clock moving in small steps so that animations end, until no HTTP
     * request (an AsyncTask) and no image fetch or decode (Fresco's executors) is running or
     * queued, and nothing is left to deliver, so that replies, images, and the requests they lead
     * to, are all handled.
     */
    public static void settle() throws InterruptedException {
        List<Executor> pools = new ArrayList<>(imagePools());
        pools.add(AsyncTask.THREAD_POOL_EXECUTOR);
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            for (Executor executor : pools) {
                ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
                busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(10);
        }
    }

    /**
     * The thread pools of the app's image pipeline: its executor supplier's and its network
     * fetcher's.
     */
    private static List<Executor> imagePools() {
        try {
            Field field = ImagePipelineFactory.class.getDeclaredField("mConfig");
            field.setAccessible(true);
            ImagePipelineConfig config = (ImagePipelineConfig) field.get(NoLoopPipelineFactory.getInstance());
            ExecutorSupplier images = config.getExecutorSupplier();
            field = HttpUrlConnectionNetworkFetcher.class.getDeclaredField("mExecutorService");
            field.setAccessible(true);
            return Arrays.asList(images.forLocalStorageRead(), images.forDecode(), images.forBackgroundTasks(),
                    images.forLightweightBackgroundTasks(), (Executor) field.get(config.getNetworkFetcher()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
