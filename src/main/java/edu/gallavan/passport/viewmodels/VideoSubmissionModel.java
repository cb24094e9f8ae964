package edu.gallavan.passport.viewmodels;

import edu.gallavan.passport.models.bll.VideoResource;
import edu.gallavan.studiokit.events.BaseEvent;
import edu.gallavan.studiokit.events.EventDispatcher;

import java.util.Collections;
import java.util.HashSet;

/**
 * Singleton model holding the collection of videos of a submission.
 */
public class VideoSubmissionModel extends EventDispatcher {
    // Singleton
    private static VideoSubmissionModel sInstance;
    
    // Properties
    private HashSet<VideoResource> mVideoCollection;
    
    /**
     * Returns the singleton instance of this model.
     */
    public static VideoSubmissionModel getInstance() {
        // Created on first call and reused afterwards, so every caller reads and edits the same
        // collection.
        if (sInstance == null) {
            sInstance = new VideoSubmissionModel();
        }
        return sInstance;
    }
    
    /**
     * Helper method to notify any bindings that something changed.
     */
    private void notifyChange(String which) {
        dispatchEvent(new ChangeEvent(which));
    }
    
    // region Properties
    
    public HashSet<VideoResource> getVideoCollection() {
        HashSet<VideoResource> videoCollection = mVideoCollection;
        // A null field yields a new empty set that is not stored, so changes to it are lost unless
        // it is passed back through the setter.
        return videoCollection == null ? new HashSet<VideoResource>(1) : videoCollection;
    }
    
    public void setVideoCollection(HashSet<VideoResource> videoCollection) {
        mVideoCollection = videoCollection;
        // Same event name as ChangeEvent.VIDEO_COLLECTION_MODIFIED, which bindings listen for.
        notifyChange("videoCollectionModified");
    }
    
    // endregion
    
    // region Actions
    
    public void addToVideoCollection(VideoResource... videos) {
        // Store the getter's result so a null field becomes a real set first; otherwise the added
        // videos would go into a set nobody keeps.
        mVideoCollection = getVideoCollection();
        Collections.addAll(mVideoCollection, videos);
        notifyChange("videoCollectionModified");
    }
    
    /**
     * Videos not in the set are skipped without error, and the change event fires even if nothing
     * was removed.
     */
    public void removeFromVideoCollection(VideoResource... videos) {
        mVideoCollection = getVideoCollection();
        for (VideoResource v : videos) {
            mVideoCollection.remove(v);
        }
        notifyChange("videoCollectionModified");
    }
    
    // endregion
    
    // region Events
    
    /**
     * Contains constants for the types of {@link ChangeEvent} fired by the {@link
     * VideoSubmissionModel}.
     */
    public static class ChangeEvent extends BaseEvent {
        /**
         * The video collection changed.
         */
        public static final String VIDEO_COLLECTION_MODIFIED = "videoCollectionModified";
        
        /**
         * Instantiates a new {@code ChangeEvent} with the given event name.
         */
        public ChangeEvent(String name) {
            super(name);
        }
    }
    
    // endregion Events
}
