/*
 * Loads icon bitmaps from urls into image views through three levels: a memory cache, a disk cache
 * of downloaded files, and the network. display shows a memory hit at once; otherwise it shows the
 * placeholder and queues a BitmapLoadRunnable on a thread pool. The runnable decodes the disk file
 * or downloads it first, downsamples it, stores it in memory and posts a BitmapDisplayRunnable to
 * the handler. viewUrls maps each view to the url it last asked for, and every stage checks it so
 * that recycled views never get a stale image.
 */
package com.welvavex.ag.nabu.fragment.assetIcon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.welvavex.ag.nabu.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AssetImageLoader {
    ImageMemoryCache memoryCache = new ImageMemoryCache();
    AssetCache diskCache;
    /**
     * Weak keys let discarded views drop out; a view with no entry counts as no longer wanting its
     * image, so its pending load is skipped.
     */
    private Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executor;
    /**
     * Bound to the looper of the thread that creates the loader; finished bitmaps are posted
     * there, so views are only touched on that thread.
     */
    Handler handler = new Handler();

    final int placeholderRes = R.drawable.generic;

    public AssetImageLoader(Context context) {
        diskCache = new AssetCache(context);
        // Up to 15 loads run at once; further requests wait in the pool's queue.
        executor = Executors.newFixedThreadPool(15);
    }

    /**
     * Shows the image for src in dst.
     * If the image is cached on memory, it is set at once.
     * Otherwise the placeholder is shown and the image is loaded in the background.
     * @param src
     * @param dst
     */
    public void display(String src, ImageView dst) {
        if (src != null) {
            // Recorded before the cache lookup so that an earlier request still running for this
            // view sees the new url and drops its result.
            viewUrls.put(dst, src);
            Bitmap bmp = memoryCache.get(src);
            if (bmp != null) {
                dst.setImageBitmap(bmp);
            } else {
                submitLoad(src, dst);
                dst.setImageResource(placeholderRes);
            }
        }
    }

    private void submitLoad(String src, ImageView dst) {
        ImageRequest request = new ImageRequest(src, dst);
        executor.submit(new BitmapLoadRunnable(request));
    }

    public void shutdown() {
        executor.shutdown();
        executor.shutdownNow();
    }

    private Bitmap downloadBitmap(String url) {
        InputStream is = null;
        Bitmap bitmap = null;

        HttpURLConnection urlConnection = null;

        // The file is named after the url's hash code, so an image downloaded before is decoded
        // from disk with no network call.
        File f = diskCache.fileFor(url);

        //from SD cache
        bitmap = decodeFile(f);
        if (bitmap != null) return bitmap;


        try {
            URL site = new URL(url);

            urlConnection = (HttpURLConnection) site.openConnection();

            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setInstanceFollowRedirects(true);
            is = urlConnection.getInputStream();
            // The body goes to the cache file first and is then decoded from there, so fresh and
            // cached images get the same downsampling.
            OutputStream os = new FileOutputStream(f);
            try {
                StreamCopier.copyStream(is, os);
            } finally {
                os.close();
            }

            urlConnection.disconnect();
            bitmap = decodeFile(f);
        } catch (Throwable ex) {
            ex.printStackTrace();
            // Deletes a partial or broken file so the next request downloads again instead of
            // decoding it; an out-of-memory error also empties the memory cache.
            f.delete();
            if (ex instanceof OutOfMemoryError) {
                memoryCache.clear();
            }
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bitmap;
    }

    private Bitmap decodeFile(File f) {
        Bitmap bitmap = null;
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();

            //The new size we want to scale to
            final int requiredSize = 70;

            //Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // Keeps halving while both halves stay at least 70 pixels. Example: 300x200 halves to
            // 150x100 with scale 2, then stops because 100/2 is 50, so it decodes at about
            // 150x100.
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing or undecodable file yields null, which downloadBitmap treats as a cache miss.
        return bitmap;
    }

    // Used to display bitmap in the UI thread
    class BitmapDisplayRunnable implements Runnable {
        Bitmap bitmap;
        ImageRequest request;

        public BitmapDisplayRunnable(Bitmap b, ImageRequest p) {
            bitmap = b;
            request = p;
        }

        public void run() {
            // Only draws while the view still maps to this request's url; a failed load puts the
            // placeholder back.
            if (isRequestCurrent(request) == false) {
                if (bitmap != null) {
                    request.view.setImageBitmap(bitmap);
                } else {
                    request.view.setImageResource(placeholderRes);
                }
            }
        }
    }

    // true when the view has been reused for another url since the request was made
    boolean isRequestCurrent(ImageRequest request) {
        String requestUrl = viewUrls.get(request.view);
        return (requestUrl == null || requestUrl.equals(request.url) == false);
    }

    private class ImageRequest {
        public String url;
        public ImageView view;

        public ImageRequest(String url, ImageView view) {
            this.url = url;
            this.view = view;
        }
    }

    class BitmapLoadRunnable implements Runnable {
        ImageRequest request;

        BitmapLoadRunnable(ImageRequest r) {
            request = r;
        }

        public void run() {
            try {
                // Checked before the download to skip views already reused, and again after it
                // because the view may have been reused while the download ran.
                if (isRequestCurrent(request) == false) {
                    Bitmap bmp = downloadBitmap(request.url);
                    // Cached under its url even if the view no longer wants it, so a later display
                    // call for that url hits memory.
                    memoryCache.put(request.url, bmp);
                    if (isRequestCurrent(request) == false) {
                        BitmapDisplayRunnable bd = new BitmapDisplayRunnable(bmp, request);
                        handler.post(bd);
                    }
                }
            } catch (Throwable e) {
                // Errors are printed and dropped, and the view keeps the placeholder.
                e.printStackTrace();
            }
        }
    }

    public void clearCache() {
        // Empties the memory cache and deletes every file in the disk cache directory.
        memoryCache.clear();
        diskCache.clear();
    }
}
