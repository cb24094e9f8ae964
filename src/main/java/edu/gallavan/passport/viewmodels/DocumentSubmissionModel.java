/*
 * Keeps a shared set of file resources chosen for submission, reached through one lazily created
 * instance. Every replace, add or remove dispatches DOCUMENT_COLLECTION_MODIFIED, even when the
 * set did not change. Because it is a HashSet, FileResource equals and hashCode decide what counts
 * as a duplicate.
 */
package edu.gallavan.passport.viewmodels;

import edu.gallavan.passport.models.bll.FileResource;
import edu.gallavan.studiokit.events.BaseEvent;
import edu.gallavan.studiokit.events.EventDispatcher;

import java.util.Collections;
import java.util.HashSet;

public class DocumentSubmissionModel extends EventDispatcher {

	public static class ChangeEvent extends BaseEvent {
		public static final String DOCUMENT_COLLECTION_MODIFIED = "documentCollectionModified";
		
		public ChangeEvent(String name) {
			super(name);
		}
	}
	

	private static DocumentSubmissionModel sInstance;
	
	public static DocumentSubmissionModel getInstance() {
		if (sInstance == null)
			sInstance = new DocumentSubmissionModel();
		return sInstance;
	}
	
	
	private HashSet<FileResource> mDocumentCollection;
	
	
	
	
	private void notifyChange(String eventName) {
		dispatchEvent(new ChangeEvent(eventName));
	}
	
	
	
	
	
	
	/* Getter/Setters */
	
	public HashSet<FileResource> getDocumentCollection() {
		// Without a stored set, returns a new empty one that is not kept. Adding to or removing
		// from that one directly is lost; the add and remove methods store it first.
		if (mDocumentCollection == null)
			return new HashSet<FileResource>(1);
		else
			return mDocumentCollection;
	}
	public void setDocumentCollection(HashSet<FileResource> mDocumentCollection) {
		this.mDocumentCollection = mDocumentCollection;
		notifyChange(ChangeEvent.DOCUMENT_COLLECTION_MODIFIED);
	}
	/**
	 * Duplicates collapse: adding a and b when a is already present leaves {a, b}, and one event
	 * fires for the whole call.
	 */
	public void addToDocumentCollection(FileResource... files) {
		mDocumentCollection = getDocumentCollection();
		Collections.addAll(mDocumentCollection, files);
		notifyChange(ChangeEvent.DOCUMENT_COLLECTION_MODIFIED);
	}
	/**
	 * Removing a file that is not in the set does nothing, but the event still fires once.
	 */
	public void removeFromDocumentCollection(FileResource... files) {
		mDocumentCollection = getDocumentCollection();
		for (FileResource f : files) {
			mDocumentCollection.remove(f);
		}
		notifyChange(ChangeEvent.DOCUMENT_COLLECTION_MODIFIED);
	}
}
