/*
 * Unit checks for Utils and Preferences in the app test environment. Coin changes update the
 * stored balance and broadcast one event each. The image-format and URL checks accept and reject
 * sample URLs. getLocalUri maps file URIs, bundled asset URIs and entries in Fresco's main disk
 * cache to local files, and returns null for a remote image not yet cached.
 */
package com.solrovex.stickers;

import android.content.Context;
import android.net.Uri;

import com.facebook.cache.common.WriterCallback;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.NoLoopPipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.EventListener;
import com.solrovex.stickers.common.StickerEvent;
import com.solrovex.stickers.util.Preferences;
import com.solrovex.stickers.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UtilsTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theBalanceStartsAt100AndEachChangeIsBroadcast() {
        // The listener records each broadcast's command, one entry per coin change.
        final List<Integer> events = new ArrayList<>();
        EventBroadcaster.getInstance().register(new EventListener() {
            @Override
            public void onStickerEventFired(StickerEvent e) {
                events.add(e.getCommand());
            }
        });
        Utils.addCoin(10f);
        assertEquals(110f, Preferences.getInstance().getFloat("coin", 0), 0);
        Utils.useCoin(60.5);
        // 100 + 10 = 110, then 110 − 60.5 = 49.5.
        assertEquals(49.5f, Preferences.getInstance().getFloat("coin", 0), 0);
        // Each of the two changes fires command 9.
        assertEquals("[9, 9]", events.toString());
    }

    @Test
    public void onlyTheEndingsSentToMessengerAreSupported() {
        // The extension match ignores case (JPEG passes) and needs a dot and a final segment:
        // "png" with no dot and a trailing slash both fail.
        for (String url : new String[]{"http://a.example/x.gif", "http://a.example/x.png", "http://a.example/x.jpg", "http://a.example/x.JPEG"}) {
            assertTrue(url, Utils.isSupportedFormat(url));
        }
        for (String url : new String[]{"http://a.example/x.bmp", "http://a.example/png", "http://a.example/x.png/"}) {
            assertFalse(url, Utils.isSupportedFormat(url));
        }
    }

    @Test
    public void onlyWellFormedHttpUrlsAreValid() {
        assertTrue(Utils.isValidUrl("http://a.example/x.png"));
        assertTrue(Utils.isValidUrl("https://a.example/x.png"));
        assertFalse(Utils.isValidUrl("ftp://a.example/x.png"));
        assertFalse(Utils.isValidUrl("a.example/x.png"));
        assertFalse(Utils.isValidUrl("http:///x.png"));
    }

    @Test
    public void localUrisComeFromFilesAssetsOrTheImageCache() throws Exception {
        Uri file = Uri.fromFile(new File(context.getFilesDir(), "x.png"));
        // A file URI comes back unchanged.
        assertEquals(file, Utils.getLocalUri(file.toString(), context));

        Uri asset = Utils.getLocalUri("asset:///stickers/cats/cat_1.png", context);
        assertEquals(Utils.getLocalFile("cats", "cat_1.png", context).getPath(), asset.getPath());
        // An asset URI maps to getLocalFile's path for that pack and file, and the file there has
        // content, so the asset is copied out to storage.
        assertTrue(new File(asset.getPath()).length() > 0);

        String remote = "http://img.example/smile.gif";
        // A remote image not yet in the cache has no local URI.
        assertNull(Utils.getLocalUri(remote, context));
        final byte[] image = {'G', 'I', 'F', '8', '9', 'a'};
        // Writes the bytes under the cache key the pipeline derives for this URI, as a fetched
        // image would be stored.
        NoLoopPipelineFactory.getInstance().getMainFileCache().insert(
                DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(remote), null),
                new WriterCallback() {
                    @Override
                    public void write(OutputStream os) throws IOException {
                        os.write(image);
                    }
                });
        Uri cached = Utils.getLocalUri(remote, context);
        assertEquals(Utils.getLocalFile(Uri.parse(remote), context).getPath(), cached.getPath());
        // The cached entry is returned as getLocalFile's path for the URI, keeps the .gif ending,
        // and holds the bytes written. These are ASCII, so the UTF-8 round trip through readFile's
        // String keeps them equal.
        assertTrue(cached.getLastPathSegment().endsWith(".gif"));
        assertArrayEquals(image, Utils.readFile(new File(cached.getPath())).getBytes("UTF-8"));
    }
}
