/*
 * Wraps a Dropbox Metadata entry as a FileResource, taking its name, content type and size from
 * the entry.
 */
package edu.gallavan.passport.models.bll;

import android.webkit.MimeTypeMap;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;

import org.apache.commons.io.FilenameUtils;

public class DropboxFileResource extends FileResource {
	
	private Metadata entry;

	public DropboxFileResource() {
	}
	
	public DropboxFileResource(Metadata entry) {
		// The content type comes from the name's extension: report.pdf gives pdf, then
		// application/pdf. An unknown or missing extension gives null.
		MimeTypeMap map = MimeTypeMap.getSingleton();
		this.entry = entry;
		setContentType(map.getMimeTypeFromExtension(FilenameUtils.getExtension(entry.getName())));
		setFileName(entry.getName());
		// Only file entries carry a size, so folders and other entries are recorded as 0.
		if (entry instanceof FileMetadata) {
			setFileSize(((FileMetadata) entry).getSize());
		} else {
			setFileSize(0L);
		}
	}

	public Metadata getEntry() {
		return entry;
	}

	public void setEntry(Metadata entry) {
		this.entry = entry;
	}
}
