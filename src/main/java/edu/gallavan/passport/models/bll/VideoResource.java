package edu.gallavan.passport.models.bll;

import android.net.Uri;
import android.text.TextUtils;

import edu.gallavan.studiokit.util.support.HashCodeUtil;

import java.io.File;

/**
 * Represents a video resource.
 *
 */
public class VideoResource extends FileResource {

	/** The serialVersionUID id. */
	private static final long serialVersionUID = 7150859547973188353L;
	
	/** The media device local video file. */
	private File file;
	
	public VideoResource() {
		super();
	}
	
	public VideoResource(File file, String contentType) {
		super(Uri.parse(file.getAbsolutePath()), contentType);
		this.file = file;
	}
	
	public VideoResource(File file, String contentType, Long fileSize, String fileName) {
		super(Uri.parse(file.getAbsolutePath()), contentType, fileSize, fileName);
		this.file = file;
	}

	/**
	 * Gets the file.
	 *
	 * @return the file
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Sets the file.
	 *
	 * @param file the new file
	 */
	public void setFile(File file) {
		this.file = file;
	}



	@Override
	public int hashCode() {
		// Uses the same two fields that equals compares, so equal resources always hash alike.
		return HashCodeUtil.hash(37, fileSize) + HashCodeUtil.hash(23, contentType);
	}

	@Override
	public int compareTo(Resource another) {
		// Any non-video resource compares as -1, so video resources sort after other types from
		// this side.
		int comparisonValue = -1;
		
		if (another instanceof VideoResource) {
			// A null file name sorts after any non-null name; two null names are equal.
			if(this.fileName == null) {
				if(((VideoResource) another).getFileName() == null) {
					comparisonValue = 0;
				} else {
					comparisonValue = 1;
				}
			} else if(((VideoResource) another).getFileName() == null) {
				comparisonValue = -1;
			} else {
				// Case-insensitive: "Clip.mp4" and "clip.MP4" compare as 0.
				comparisonValue = this.fileName.toLowerCase().compareTo(((VideoResource) another).getFileName().toLowerCase());
			}
		}
		
		return comparisonValue;
	}
	
	/*
	 * Override the equals(Object) method. This method establishes an
	 * equivalence relation on non-null object references.
	 */
	@Override
    public boolean equals(Object object) {
        if (object == null) {
    		return false;
    	}
        
        if (object == this) {
    		return true;
    	}
        
    	if (!(object instanceof VideoResource)) {
    		return false;
    	}
    	
    	VideoResource otherVideoResource = (VideoResource)object;
    	
    	// Two resources are equal when their fileSize and their contentType are each both null or
    	// equal. The file and name are ignored.
    	if (this.fileSize == null && otherVideoResource.getFileSize() != null) {
    		return false;
    	} else if (this.fileSize != null && otherVideoResource.getFileSize() == null) {
    		return false;
    	} else if (this.fileSize == null && otherVideoResource.getFileSize() == null) {
    		return TextUtils.equals(this.contentType, otherVideoResource.getContentType());
    	}
    	
    	if (this.contentType == null && otherVideoResource.getContentType() != null) {
    		return false;
    	} else if (this.contentType != null && otherVideoResource.getContentType() == null) {
    		return false;
    	}
    	
        return this.fileSize.equals(otherVideoResource.getFileSize()) && 
        		TextUtils.equals(this.contentType, otherVideoResource.getContentType());
    }
}
