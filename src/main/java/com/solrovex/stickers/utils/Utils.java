/*
 * Static helpers shared by the app: the coin balance kept in Preferences, URL and file-type
 * checks, local files for sticker images, stream copying, Fresco controllers and a download-count
 * request. getLocalUri ties several of these together: it picks the source by URI scheme, names
 * the target with getLocalFile and writes it with copyFile. Both balance changes go through one
 * path that stores the new value and then broadcasts ON_BALANCE_UPDATE.
 */
package com.solrovex.stickers.utils;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.view.WindowManager;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.NoLoopFresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.NoLoopPipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.solrovex.stickers.common.Command;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.StickerEvent;
import com.solrovex.stickers.util.HttpRequestHelper;
import com.solrovex.stickers.util.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;

import static com.solrovex.stickers.utils.Constants.APP_FOLDER;
import static com.solrovex.stickers.utils.Constants.DEFAULT_BALANCHE;
import static com.solrovex.stickers.utils.Constants.HTTP_METHOD_POST;
import static com.solrovex.stickers.utils.Constants.PREF_COIN;
import static com.solrovex.stickers.utils.Constants.SERVER_API_PACK_DOWNLOAD;

public class Utils {
    /**
     * Compared against the lowercased path, so only lowercase entries are needed.
     */
    private static final String[] SUPPORTED_FORMATS = {".gif", ".png", ".jpg", ".jpeg"};

    /**
     * Both coin changes broadcast ON_BALANCE_UPDATE, so every balance view shows the new value.
     */
    public static void addCoin(float coin) {
        changeBalance(coin);
    }

    public static void useCoin(double coin) {
        // Negated before the float cast: useCoin(300) stores the balance minus 300.
        changeBalance((float) -coin);
    }

    private static void changeBalance(float change) {
        // A balance never written starts from DEFAULT_BALANCHE. With a stored 200, addCoin(1000)
        // writes 1200. The broadcast comes after the write, so listeners read the new value.
        float balance = Preferences.getInstance().getFloat(PREF_COIN, DEFAULT_BALANCHE);
        Preferences.getInstance().writeFloat(PREF_COIN, balance + change);
        EventBroadcaster.getInstance().broadcast(new StickerEvent(Command.ON_BALANCE_UPDATE));
    }

    /**
     * The endings that sending to Messenger maps to a MIME type.
     */
    public static boolean isSupportedFormat(String url) {
        String path = Uri.parse(url).getPath();
        if (path != null) {
            path = path.toLowerCase();
            for (String format : SUPPORTED_FORMATS) {
                if (path.endsWith(format)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isValidUrl(String url) {
        try {
            URL parsed = new URL(url);
            String protocol = parsed.getProtocol();
            return ("http".equals(protocol) || "https".equals(protocol)) && !parsed.getHost().isEmpty();
        } catch (MalformedURLException e) {
            return false;
        }
    }

    public static String getStorageDirPath(Context context) {
        // APP_FOLDER inside the app's external files directory.
        return new File(context.getExternalFilesDir(null), APP_FOLDER).getPath();
    }

    public static File getLocalFile(String packName, String fileName, Context context) {
        return new File(new File(getStorageDirPath(context), packName), fileName);
    }

    /**
     * The file name keeps the URL's last segment, so its ending still tells the image type.
     */
    public static File getLocalFile(Uri uri, Context context) {
        // The hex hash of the whole URI keeps apart two URLs with the same last segment, such as
        // two ".../sticker.gif" from different hosts or folders.
        String name = Integer.toHexString(uri.toString().hashCode()) + "_" + uri.getLastPathSegment();
        return new File(getStorageDirPath(context), name);
    }

    /**
     * A file URL is returned as it is; an asset sticker is copied to its local file; a remote image
     * is copied from the image pipeline's disk cache. Null when there is no such image.
     */
    public static Uri getLocalUri(String imageUrl, Context context) {
        Uri uri = Uri.parse(imageUrl);
        // Already local, so nothing is copied.
        if ("file".equals(uri.getScheme())) {
            return uri;
        }
        try {
            File localFile;
            InputStream in;
            if ("asset".equals(uri.getScheme())) {
                // asset:///stickers/<pack>/<file>
                List<String> segments = uri.getPathSegments();
                // Segment 0 is the stickers folder; segments 1 and 2 give the pack and file names.
                // The asset path drops its leading slash because AssetManager takes paths relative
                // to the assets root.
                localFile = getLocalFile(segments.get(1), segments.get(2), context);
                in = context.getAssets().open(uri.getPath().substring(1));
            } else {
                // The same key the pipeline uses when it stores the encoded image, so a sticker
                // already fetched can be found on disk.
                CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null);
                BinaryResource resource = NoLoopPipelineFactory.getInstance().getMainFileCache().getResource(key);
                // Null when the image is not in the disk cache, for example when it was never
                // fetched.
                if (resource == null) {
                    return null;
                }
                localFile = getLocalFile(uri, context);
                in = resource.openStream();
            }
            // Creates the pack or storage folder if it is missing; an existing file is
            // overwritten.
            localFile.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(localFile);
            try {
                copyFile(in, out);
            } finally {
                in.close();
                out.close();
            }
            return Uri.fromFile(localFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Reads in 8 KB blocks until read returns -1. Neither stream is closed here; the caller
        // owns both.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copyFile(in, out);
        } finally {
            in.close();
        }
        // Decoded only after all the bytes are read, so a multi-byte character split between
        // blocks still decodes.
        return out.toString("UTF-8");
    }

    public static void saveTextToFile(File file, String text) {
        try {
            // Replaces any existing content; a failure is printed and the file may be left partly
            // written.
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Animated stickers start as soon as they are shown.
     */
    public static DraweeController buildFrescoController(String url) {
        return NoLoopFresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setAutoPlayAnimations(true)
                .build();
    }

    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // Size of the default display, in pixels.
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Counts a download of the pack on the server.
     */
    public static void increaseDownloadPack(String packName) {
        // The pack is named to the server only through the pack_name parameter.
        Hashtable<String, String> params = new Hashtable<>();
        params.put("pack_name", packName);
        HttpRequestHelper.doRequest(SERVER_API_PACK_DOWNLOAD, params, HTTP_METHOD_POST);
    }
}
