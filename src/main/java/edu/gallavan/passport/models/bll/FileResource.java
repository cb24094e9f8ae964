/*
 * Describes a file attached as a resource. The file name and content type are mapped from JSON,
 * while the local Uri, size and decoded bitmap carry no JSON key and are set in code. Sorting and
 * equality use different fields: compareTo orders by file name ignoring case, while equals and
 * hashCode look only at size and content type.
 */
package edu.gallavan.passport.models.bll;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import edu.gallavan.studiokit.util.support.HashCodeUtil;

public class FileResource extends Resource {
	
	@SerializedName(value = "Filename")
	protected String fileName;
	
	@SerializedName(value = "ContentType")
	protected String contentType;
	
	protected Uri uri;
	
	protected Long fileSize;
	
	protected Bitmap bitmap;
	
	public FileResource() {
	}

	public FileResource(Uri uri, String fileName) {
		this.uri = uri;
		this.fileName = fileName;
	}

	public FileResource(Uri uri, String contentType, Long fileSize, String fileName) {
		this.uri = uri;
		this.contentType = contentType;
		this.fileName = fileName;
		this.fileSize = fileSize;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Prefixes the id so that two resources with the same file name get distinct names. For
	 * example, id 42 and photo.jpg give 42_photo.jpg, and a null name gives 42_null.
	 */
	public String getNameOnFileSystem() {
		return this.getId() + "_" + fileName;
	}
	
	public Uri getUri() {
		return uri;
	}
	
	public void setUri(Uri uri) {
		this.uri = uri;
	}
	
	public Long getFileSize() {
		return fileSize;
	}
	
	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/* ---------------------------------------------------------------------- */
	/* Comparable */
	/* ---------------------------------------------------------------------- */

	@Override
	public int compareTo(Resource resource) {
		// Null names sort after named ones, and two null names tie. Names compare ignoring case,
		// so Apple.png precedes banana.png. Against any Resource that is not a FileResource, this
		// one sorts first.
		if (resource instanceof FileResource) {
			FileResource o = (FileResource)resource;
			if (this.fileName == null) {
				if (o.getFileName() == null) {
					return 0;
				} else {
					return 1;
				}
			} else if (o.getFileName() == null) {
				return -1;
			}
			return this.fileName.toLowerCase().compareTo(o.getFileName().toLowerCase());
		} else {
			return -1;
		}
	}

	/* ---------------------------------------------------------------------- */
	/* Equatable */
	/* ---------------------------------------------------------------------- */

	@Override
	public int hashCode() {
		int result = 0;
		// Hashes the size and content type, the two fields that equals compares.
		result += HashCodeUtil.hash(0, fileSize);
		result += HashCodeUtil.hash(0, contentType);
		return result;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		} else if (other == this) {
			return true;
		} else {
			if (!(other instanceof FileResource)) { return false; }
			// The file name and uri play no part, so two 1024-byte image/png files with different
			// names are equal.
			FileResource otherItem = (FileResource) other;
			if (this.fileSize == null && otherItem.getFileSize() != null) { return false; }
			if (this.fileSize != null && otherItem.getFileSize() == null) { return false; }
			// When both sizes are null, the content types decide.
			if (this.fileSize == null && otherItem.getFileSize() == null) {
				return TextUtils.equals(this.contentType, otherItem.getContentType());
			}
			if (this.contentType == null && otherItem.getContentType() != null) { return false; }
			if (this.contentType != null && otherItem.getContentType() == null) { return false; }
			// Both sizes are non-null here; the content types are both null or both present.
			return this.fileSize.equals(otherItem.getFileSize()) && TextUtils.equals(this.contentType, otherItem.getContentType());
		}
	}
	
	
}
