/*
 * Finds a MIME type from the text after the last dot of a file name, using the platform
 * MimeTypeMap; empty names, names without a dot and unknown extensions give null.
 */
package edu.gallavan.studiokit.util.support;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class FileUtil {

	public static String getMimeType(String fileName) {
		String extension = null;
		String mime = null;
		if (!TextUtils.isEmpty(fileName)) {
			int index = fileName.lastIndexOf('.');
			if (index >= 0) {
				extension = fileName.substring(index + 1);
			}
		}
		if (extension != null) {
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		mime = mimeTypeMap.getMimeTypeFromExtension(extension);
		}
		return mime;
	}
}
