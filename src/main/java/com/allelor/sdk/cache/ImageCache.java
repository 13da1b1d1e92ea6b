/*
 * Shows URL images in ImageViews through three levels: a memory LRU keyed by URL plus update time,
 * a disk file named by the URL's MD5, and the network. A memory hit is shown at once. Otherwise
 * the view is marked as waiting and gets a placeholder, and load runs on a pool thread. Its result
 * is posted back to the main looper, cached, and shown only if the view still waits for that key.
 * Until init has run, dir is null and load skips the disk.
 */
package com.allelor.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.allelor.sdk.config.BaseSysConfig;
import com.allelor.sdk.utils.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs off the main thread into ImageViews, with a memory and a disk cache.
 * Call the display and clear methods on the main thread.
 */
public class ImageCache {
    private static final int TIME_OUT = 30000;
    private static File dir;
    /**
     * Sized in bytes through sizeOf and capped at an eighth of the maximum heap; e.g. a 256 MB
     * heap allows 32 MB of bitmaps, with the least recently used dropped first.
     */
    private static LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Three threads, so at most three loads run together; more wait in the queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(3);
    private static Handler handler = new Handler(Looper.getMainLooper());
    /** The image each view waits for, so a reused list row shows only the last one asked for it. */
    private static Map<ImageView, String> waiting = new WeakHashMap<ImageView, String>();

    public static void init(Context context) {
        dir = new File(context.getCacheDir(), "images");
    }

    public static void displayImage(String url, ImageView view) {
        displayImage(url, view, 0L);
    }

    /**
     * updateTime: when the image last changed; a copy older than that is loaded again.
     */
    public static void displayImage(String url, ImageView view, long updateTime) {
        displayImage(url, view, updateTime, 0, null);
    }

    /**
     * defResId: the image shown while loading, for an empty URL and after a failure; 0 shows
     * BaseSysConfig's loading/empty/fail images and -1 leaves the view's own image.
     * done: run once the image is shown; may be null.
     */
    public static void displayImage(final String url, final ImageView view, final long updateTime,
                                    final int defResId, final Runnable done) {
        if (url == null || url.length() == 0) {
            waiting.remove(view);
            showDefault(view, defResId, BaseSysConfig.emptyImage);
            return;
        }
        // E.g. url "a.png" with updateTime 5 gives key "a.png#5"; a newer updateTime makes a new
        // key, so an older bitmap in memory is not reused.
        final String key = url + "#" + updateTime;
        Bitmap bitmap = memory.get(key);
        if (bitmap != null) {
            waiting.remove(view);
            show(view, bitmap, done);
            return;
        }
        // Marked before the task starts; a later call for the same view overwrites this key.
        waiting.put(view, key);
        showDefault(view, defResId, BaseSysConfig.loadingImage);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap b = load(url, updateTime);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cached even when the view has moved on, so the next request for this key
                        // is a memory hit.
                        if (b != null) memory.put(key, b);
                        // A stale request for a reused view stops here, leaving the view to the
                        // newer request.
                        if (!key.equals(waiting.get(view))) return;
                        waiting.remove(view);
                        if (b != null) show(view, b, done);
                        else showDefault(view, defResId, BaseSysConfig.failImage);
                    }
                });
            }
        });
    }

    /**
     * Drops every cached image, in memory and on disk.
     */
    public static void clear() {
        // Views still waiting are kept, so loads under way still show and cache their results.
        memory.evictAll();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Drops the image of the URL, in memory and on disk, so the next display loads it again.
     */
    public static void clear(String url) {
        // snapshot is a copy, so removing while iterating is allowed; every updateTime variant of
        // the URL goes.
        for (String key : memory.snapshot().keySet()) {
            if (key.startsWith(url + "#")) memory.remove(key);
        }
        // The disk holds one file per URL, whatever the updateTime, so one delete covers it.
        if (dir != null) new File(dir, MD5.encrypt(url)).delete();
    }

    private static void show(ImageView view, Bitmap bitmap, Runnable done) {
        view.setImageBitmap(bitmap);
        if (done != null) done.run();
    }

    private static void showDefault(ImageView view, int defResId, Drawable[] images) {
        // Any negative id, not only -1, leaves the view as it is, and so does 0 when the images
        // are null.
        if (defResId > 0) {
            view.setImageResource(defResId);
        } else if (defResId == 0 && images != null) {
            // Each view gets its own copies, as a Drawable keeps the bounds of the view it is in.
            Drawable[] layers = new Drawable[images.length];
            for (int i = 0; i < images.length; i++) {
                layers[i] = images[i].getConstantState().newDrawable();
            }
            view.setImageDrawable(new LayerDrawable(layers));
        }
    }

    /**
     * The image from the disk copy when that is not older than updateTime, else from the URL (then
     * kept on disk); null when it can't be had.
     */
    private static Bitmap load(String url, long updateTime) {
        File file = dir == null ? null : new File(dir, MD5.encrypt(url));
        // The copy is fresh when its file time is not before updateTime, so with updateTime 0 any
        // copy serves; a copy that won't decode falls through to the network.
        if (file != null && file.exists() && file.lastModified() >= updateTime) {
            Bitmap b = BitmapFactory.decodeFile(file.getPath());
            if (b != null) return b;
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIME_OUT);
            con.setReadTimeout(TIME_OUT);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            byte[] data = out.toByteArray();
            // Decoded before the disk write, so bytes that are not an image never reach the cache
            // folder.
            Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (b != null && file != null) {
                // Written under another name first, so a reader never sees half a file.
                dir.mkdirs();
                File tmp = File.createTempFile("img", null, dir);
                FileOutputStream fos = new FileOutputStream(tmp);
                fos.write(data);
                fos.close();
                // The new file keeps its write time, which the freshness check above compares with
                // updateTime.
                tmp.renameTo(file);
            }
            return b;
        } catch (Exception e) {
            // Timeouts, I/O errors and bad URLs all end as null, which the caller shows as the
            // fail image.
            return null;
        } finally {
            if (con != null) con.disconnect();
        }
    }
}
