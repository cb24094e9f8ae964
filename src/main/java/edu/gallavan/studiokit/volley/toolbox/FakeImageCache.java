package edu.gallavan.studiokit.volley.toolbox;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * An ImageLoader cache that keeps nothing, so every image is fetched again.
 */
public class FakeImageCache implements ImageLoader.ImageCache {

    @Override
    public Bitmap getBitmap(String url) {
        return null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
    }
}
