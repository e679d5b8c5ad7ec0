/*
 * Loads images by URL through a disk LRU cache and draws bitmaps from drawables, including
 * rounded-corner versions. loadBitmap runs on a two-thread pool and opens the cache on first use
 * with the ShareUtils context. It reads the entry keyed by the SHA-256 hex of the URL, and on a
 * miss downloads into a cache editor, commits, and reads again before calling back. The cache, its
 * path and the ready flag are static and shared by all calls. The corner radii are fixed once from
 * the screen density when the class loads.
 */
package com.vivo.hiboard.share.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.vivo.hiboard.share.ShareUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static final String CACHE_DIR = "CacheDir";
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, passed as the cache's maximum total size.
     */
    private static final int MAX_FILE_SIZE = 50 * 1024 * 1024;
    /**
     * One value per cache entry, written and read at index 0.
     */
    private static final int CACHE_FILE_NUM = 1;
    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int CONN_TIMEOUT = 5000;
    /**
     * 50 * 1024 = 51,200-byte buffers on both download streams.
     */
    private static final int BUFF_SIZE = 50 * 1024;

    private static String cacheDirPath;
    /**
     * Set true only after the cache opens; loadBitmap does nothing while it is false.
     */
    private static volatile boolean cacheReady = false;
    /**
     * At most two loads run at once, and further tasks queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(2);

    private static volatile DiskLruCache diskCache;
    private static volatile Paint roundPaint;

    private static int smallRadius;
    private static int largeRadius;

    static {
        // Radii are chosen once by exact density. For example, 320 dpi gives 8 and 10, 640 gives
        // 18 and 20, and any other value such as 480 gives 12 and 15, used as pixel corner radii.
        int densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        switch (densityDpi) {
            case 320:
                smallRadius = 8;
                largeRadius = 10;
                break;
            case 640:
                smallRadius = 18;
                largeRadius = 20;
                break;
            default:
                smallRadius = 12;
                largeRadius = 15;
                break;
        }
    }

    /**
     * Synchronized so that concurrent pool tasks open the cache once; it reopens only when the
     * cache is missing or closed. Any exception, such as a null context, is logged and leaves
     * cacheReady false.
     */
    private static synchronized void initDiskLruCache(Context context) {
        LogUtils.debug(TAG, "start initDiskLruCache");
        if (diskCache == null || diskCache.isClosed()) {
            File cacheDir;

            try {
                final File externalCacheDir = context.getExternalCacheDir();
                if (externalCacheDir != null) {
                    cacheDirPath = externalCacheDir.getPath() + File.separator + CACHE_DIR;
                } else {
                    // no external cache dir, build the app's cache path by hand
                    final String cacheDirPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/"
                            + context.getPackageName() + "/cache/" + File.separator + CACHE_DIR;
                    cacheDirPath.toString();
                    // The local variable shadows the static field, so its value is copied over
                    // explicitly.
                    ImageLoader.cacheDirPath = cacheDirPath;
                }

                LogUtils.debug(TAG, "cache dir: " + cacheDirPath);
                cacheDir = new File(cacheDirPath);

                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }

                // App version 1 with one value per entry; opening with a different app version
                // makes DiskLruCache discard the existing entries.
                diskCache = DiskLruCache.open(cacheDir, 1, CACHE_FILE_NUM, MAX_FILE_SIZE);
                cacheReady = true;
            } catch (Exception e) {
                LogUtils.errorWithThrowable(TAG, "initDiskLruCache failed", e);
            }
        }
    }


    /**
     * Type 1 runs src through the app-icon redraw and uses that bitmap, drawing src itself when
     * the redraw yields null. Types 0 and 2 clip src into a rounded rectangle with the small or
     * large radius, and any other type returns null. targetView is read only for types 0 and 2.
     */
    public static Bitmap createRoundedBitmap(Context context, Drawable src, ImageView targetView, int type) {
        if (src == null) {
            LogUtils.error(TAG, "can not process a null bitmap");
            return null;
        }

        Bitmap bitmap = null;

        int pivotWidth;
        int pivotHeight;
        Drawable processedSrcDraw;

        switch (type) {
            case 1:
                processedSrcDraw = AppUtils.getProcessedAppIcon(context, src, false);
                if (processedSrcDraw == null) {
                    bitmap = drawableToBitmap(src);
                } else if (processedSrcDraw instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) processedSrcDraw).getBitmap();
                } else {
                    bitmap = drawableToBitmap(processedSrcDraw);
                }
                break;
            case 0:
            case 2:
                //圆角矩形逻辑
                pivotWidth = targetView.getWidth();
                pivotHeight = targetView.getHeight();
                // A view that has not been laid out reports 0, so the drawable's own size is used;
                // if that is also not positive, Bitmap.createBitmap throws.
                if (pivotWidth <= 0 || pivotHeight <= 0) {
                    pivotWidth = src.getIntrinsicWidth();
                    pivotHeight = src.getIntrinsicHeight();
                }

                Canvas canvas = new Canvas();
                // setBounds changes the caller's drawable, which keeps these bounds after the
                // call.
                src.setBounds(0, 0, pivotWidth, pivotHeight);
                Bitmap bitmapOri = Bitmap.createBitmap(pivotWidth, pivotHeight, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmapOri);
                src.draw(canvas);

                Bitmap bitmapDst = Bitmap.createBitmap(pivotWidth, pivotHeight, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmapDst);

                // The paint is created once and shared; only its shader changes on each call.
                if (roundPaint == null) {
                    roundPaint = new Paint();
                    roundPaint.setAntiAlias(true); //设置抗锯齿
                }
                // CLAMP keeps the shader from tiling, so drawing the rounded rect through it
                // copies bitmapOri with the corners cut. For example, a 100x100 view at 320 dpi
                // with type 0 gets 8-pixel corners.
                BitmapShader bitmapShader = new BitmapShader(bitmapOri, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                roundPaint.setShader(bitmapShader);

                RectF rect = new RectF(0, 0, pivotWidth, pivotHeight);
                if(type == 0) {
                    canvas.drawRoundRect(rect, smallRadius, smallRadius, roundPaint);
                } else {
                    canvas.drawRoundRect(rect, largeRadius, largeRadius, roundPaint);
                }

                // The shader has already drawn into bitmapDst, so the source bitmap can be freed.
                bitmapOri.recycle();
                bitmapOri = null;

                bitmap = bitmapDst;
                break;
            default:
                break;
        }

        return bitmap;
    }

    /**
     * The callback runs on a pool thread, not on the caller's thread. It is not invoked when the
     * cache cannot open or the download fails, and on a miss the second read may still pass null.
     */
    public static void loadBitmap(String url, BitmapCallback callback) {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                if (!cacheReady) {
                    // The lazy open uses the ShareUtils context, so ShareUtils.init must have run
                    // first.
                    initDiskLruCache(ShareUtils.getInstance().getContext());
                }
                if (cacheReady) {
                    Bitmap bitmap = loadCachedBitmap(url); // 读缓存
                    if (bitmap != null) {
                        callback.notifyBitMap(bitmap);
                    } else { // 不用从本地图片缓存中拿到，则需要请求网络图片并且加入缓存
                        boolean cache = cacheBitmapToDisk(url);
                        if (cache) {
                            callback.notifyBitMap(loadCachedBitmap(url)); // 读缓存
                        }
                    }
                }
            }
        };
        executor.execute(r);
    }

    /**
     * A snapshot hit decodes value 0. Without an index entry, it tries the file named key.0 in the
     * cache directory directly. decodeStream returns null for unreadable data, so a corrupt entry
     * yields null rather than an exception.
     */
    private static Bitmap loadCachedBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            final String key = hashUrl(url);
            DiskLruCache.Snapshot snapShot = diskCache.get(key);
            if (null != snapShot) { // 缓存被命中
                bitmap = BitmapFactory.decodeStream(snapShot.getInputStream(0));
                snapShot.close();
            } else { // not in the cache index, try the cache file directly
                if (cacheDirPath != null) {
                    File cacheImageFileIndex0 = new File(cacheDirPath, key + '.' + 0);
                    if (cacheImageFileIndex0.exists()) {
                        try {
                            in = new FileInputStream(cacheImageFileIndex0);
                            bitmap = BitmapFactory.decodeStream(in);
                        } catch (Exception e) {
                            LogUtils.errorWithThrowable(TAG, "get cache image error", e);
                        }
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.errorWithThrowable(TAG, "getCache error", e);
        } finally {
            AppUtils.closeQuietly(in);
        }
        return bitmap;
    }

    /**
     * The URL becomes the entry key after hashing. If edit returns null because the entry is
     * already being edited, nothing is downloaded and true is still returned, so the caller's
     * re-read may find no bitmap.
     */
    private static boolean cacheBitmapToDisk(String key) {
        LogUtils.debug(TAG, "start cache bitmap, url: " + key);
        boolean result = false;
        DiskLruCache.Editor editor = null;
        OutputStream out = null;
        try {
            String filename = hashUrl(key);

            // only a failed download or an I/O error reports false
            result = true;
            editor = diskCache.edit(filename);
            if (editor != null) {
                out = editor.newOutputStream(0);
                // downloadToStream closes its buffered wrapper, which flushes and closes out, so
                // every byte is written before commit runs.
                result = downloadToStream(key, out, CONN_TIMEOUT);
                if (result) {
                    editor.commit();
                } else {
                    editor.abort();
                }
                editor = null;
            }
            // Flushing writes the journal, so the committed or aborted edit is recorded.
            diskCache.flush();
        } catch (IOException e) {
            // An I/O failure reports false and aborts any open edit, so the entry is not left
            // locked for editing.
            LogUtils.errorWithThrowable(TAG, "cache bitmap error", e);
            result = false;
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException | IllegalStateException ignored) {
                }
            }
        } finally {
            AppUtils.closeQuietly(out);
        }
        return result;
    }

    /**
     * Copies the body only for an HTTP 200 response; any other status, a timeout or a malformed
     * URL returns false. Bytes are copied one at a time through the buffered streams, and the
     * connection and both streams are closed in finally.
     */
    private static boolean downloadToStream(String urlString, OutputStream outputStream, int connTimeout) {
        LogUtils.debug(TAG, "start download iamge, url: " + urlString);
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        InputStream in = null;
        BufferedInputStream bis;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(connTimeout);
            urlConnection.setReadTimeout(connTimeout);
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = urlConnection.getInputStream();
                bis = new BufferedInputStream(in, BUFF_SIZE);

                out = new BufferedOutputStream(outputStream, BUFF_SIZE);
                int c;
                while ((c = bis.read()) != -1) {
                    out.write(c);
                }
                return true;
            }
        } catch (final Exception e) {
            LogUtils.error(TAG, "Error in downloadBitmap - " + e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            AppUtils.closeQuietly(in);
            AppUtils.closeQuietly(out);
        }
        return false;
    }

    /**
     * SHA-256 gives 32 bytes, which become 64 lowercase hex characters, and url.getBytes uses the
     * platform default charset. If SHA-256 is unavailable, the decimal String hash is used
     * instead, which can start with a minus sign.
     */
    private static String hashUrl(String url) {
        String key;
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(url.getBytes());
            key = bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            key = String.valueOf(url.hashCode());
        }
        return key;
    }

    /**
     * Masking with 0xFF stops sign extension, and single digits get a leading zero. For example,
     * byte -1 gives ff rather than ffffffff, and byte 10 gives 0a.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap and resets its bounds
     * to match. A null drawable, or a non-positive intrinsic width or height as a color drawable
     * reports, returns null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            LogUtils.error(TAG, "invalid drawable");
            return null;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        }
    }
}
