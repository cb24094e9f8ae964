/*
 * Builds an album path in a dcim folder under the external storage root, without creating the
 * directory.
 */
package edu.gallavan.studiokit.util.image;

import android.os.Environment;

import java.io.File;

public class BaseAlbumDirFactory extends AlbumStorageDirFactory {
    private final static String CAMERA_DIR = "/dcim/";

    @Override
    public File getAlbumStorageDir(String albumName) {
        // For example, the root /sdcard and the album Trips give /sdcard/dcim/Trips.
        return new File(Environment.getExternalStorageDirectory()
                + CAMERA_DIR + albumName);
    }
}
