/*
 * Keeps one process-wide Volley request queue, two image loaders and a keyed error map, all in
 * static fields. init must run first: it builds the queue and the no-memory-cache loader, and the
 * queue-based getters throw IllegalStateException until then. Requests enter through the secure or
 * insecure add methods, which check network availability and otherwise broadcast a no-network
 * alert and return false. The error map holds GsonError values under caller-chosen keys for
 * one-time retrieval.
 */
package edu.gallavan.studiokit.volley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.devspark.appmsg.AppMsg;

import edu.gallavan.studiokit.R;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.StudioKitApplication;
import edu.gallavan.studiokit.volley.toolbox.BitmapLruCache;
import edu.gallavan.studiokit.volley.toolbox.FakeImageCache;
import edu.gallavan.studiokit.volley.toolbox.GsonError;
import edu.gallavan.studiokit.volley.toolbox.GsonRequest;

import java.util.LinkedHashMap;
import java.util.Map;

public class StudioKitVolley {
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader; // use with bitmap cache
    private static ImageLoader mImageLoaderNoMemCache; // use with fake cache
    private static StudioKitApplication mApplication;
    /**
     * Insertion-ordered map, created on first use by getErrorList rather than by init.
     */
    private static Map<Object, GsonError> mErrorList;

    private StudioKitVolley() {}

    public static void init(StudioKitApplication application) {
        mApplication = application;
        mRequestQueue = Volley.newRequestQueue(application);
        mImageLoaderNoMemCache = new ImageLoader(mRequestQueue, new FakeImageCache());
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public static ImageLoader getImageLoaderNoMemCache() {
        if (mImageLoaderNoMemCache != null) {
            return mImageLoaderNoMemCache;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }

    /**
     * Built on first call with a BitmapLruCache; if init has not run, getRequestQueue throws here.
     */
    public static ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new BitmapLruCache());
        }
        return mImageLoader;
    }

    /**
     * Checks only the loader that init sets, not the lazily built cached loader.
     */
    public static boolean isImageLoaderInitialized() {
        return mImageLoaderNoMemCache != null;
    }

    public static Map<Object, GsonError> getErrorList() {
        if (mErrorList == null) {
            mErrorList = new LinkedHashMap<Object, GsonError>();
        }
        return mErrorList;
    }

    /**
     * Read-and-remove: a second call with the same key returns null.
     */
    public static GsonError getErrorFromList(Object object) {
        GsonError gsonError = getErrorList().get(object);
        getErrorList().remove(object);
        return gsonError;
    }

    public static void addToErrorList(Object object, GsonError gsonError) {
        getErrorList().put(object, gsonError);
    }

    /**
     * Needs both network and a GsonRequest; a non-Gson request while online also gets the
     * no-network alert and false. setSecurity runs before queuing so it can change the request
     * first.
     */
    protected static Boolean addToSecureQueue(Request request) {
        if (StudioKit.isNetworkAvailable(mApplication) && request instanceof GsonRequest) {
            setSecurity((GsonRequest) request);
            getRequestQueue().add(request);
            return true;
        } else {
            StudioKitApplication.sendCroutonBroadcast(mApplication.getString(R.string.no_network_error), AppMsg.STYLE_ALERT, mApplication);
        }
        return false;
    }

    public static Boolean addToInsecureQueue(Request request) {
        if (StudioKit.isNetworkAvailable(mApplication)) {
            getRequestQueue().add(request);
            return true;
        } else {
            StudioKitApplication.sendCroutonBroadcast(mApplication.getString(R.string.no_network_error), AppMsg.STYLE_ALERT, mApplication);
        }
        return false;
    }

    /**
     * A null or empty array and null tags are skipped, so calling with no tags never touches the
     * queue.
     */
    public static void cancelRequestsByTag(String... tags) {
        if (tags != null && tags.length > 0) {
            RequestQueue requestQueue = getRequestQueue();
            for (String tag : tags) {
                if (tag != null) {
                    requestQueue.cancelAll(tag);
                }
            }
        }
    }

    /**
     * Clears the queue's response cache, so later requests must fetch from the network again.
     */
    public static void clearCache() {
        getRequestQueue().getCache().clear();
    }

    /**
     * Sets the security on a request. This is an empty method.
     *
     * @param gsonRequest the request currently being executed
     */
    protected static void setSecurity(GsonRequest gsonRequest) {

    }

    /**
     * Hook for handling a request that failed. This is an empty method.
     *
     * @param failedRequest the request that originally failed
     */
    protected static void requestTokenWithRefresh(Request failedRequest) {

    }
}
