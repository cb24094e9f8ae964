package edu.gallavan.passport.volley.toolbox;

/**
 * The app's image cache: studiokit's, bounded to an eighth of the memory the VM may use.
 */
public class BitmapLruCache extends edu.gallavan.studiokit.volley.toolbox.BitmapLruCache {
}
