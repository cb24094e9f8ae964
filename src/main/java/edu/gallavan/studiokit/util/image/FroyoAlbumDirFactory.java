/*
 * Builds an album path as a subfolder of the public Pictures directory on external storage,
 * without creating it.
 */
package edu.gallavan.studiokit.util.image;

import android.os.Environment;

import java.io.File;

public class FroyoAlbumDirFactory extends AlbumStorageDirFactory {
    @Override
    public File getAlbumStorageDir(String albumName) {
        // The File(parent, child) form inserts the separator between the two parts.
        return new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                albumName);

    }
}
