package edu.gallavan.passport.volley.toolbox;

/**
 * The app's cache that keeps nothing: studiokit's, so every image is fetched again.
 */
public class FakeImageCache extends edu.gallavan.studiokit.volley.toolbox.FakeImageCache {
}
