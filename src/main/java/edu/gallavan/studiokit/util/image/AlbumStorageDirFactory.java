/*
 * Base for strategies that map an album name to a storage directory.
 */
package edu.gallavan.studiokit.util.image;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    abstract public File getAlbumStorageDir(String albumName);
}
