/*
 * Shares the badge under discussion and reports progress of list refreshes and post creation to
 * listeners through one lazily created instance. Each setter that takes no argument only
 * dispatches its named event and stores nothing. setBadge stores the badge before dispatching
 * BADGE_SET, so a listener that reads getBadge while handling that event sees the new value.
 */
package edu.gallavan.passport.viewmodels;

import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.studiokit.events.BaseEvent;
import edu.gallavan.studiokit.events.EventDispatcher;

/**
 * A view model for a badge discussion page
 */
public class BadgeDiscussionModel extends EventDispatcher {
	
	
	public static class ChangeEvent extends BaseEvent {
		public static final String LIST_REFRESH_COMPLETE = "listRefreshComplete";
		public static final String LIST_REFRESH_STARTED = "listRefreshStarted";
		public static final String CREATE_POST_COMPLETE = "createPostComplete";
		public static final String CREATE_POST_STARTED = "createPostStarted";
		/**
		 * Only setBadge dispatches this name; the other four are fired by their matching setters.
		 */
		public static final String BADGE_SET = "badgeSet";
		
		public ChangeEvent(String name) {
			super(name);
		}
	}
	
	
	
	
	private static BadgeDiscussionModel mInstance;
	
	public static BadgeDiscussionModel getInstance() {
		if (mInstance == null)
			mInstance = new BadgeDiscussionModel();
		return mInstance;
	}
	
	private Badge badge;

	
	
	
	
	
	
	private void notifyChange(String eventName) {
		dispatchEvent(new ChangeEvent(eventName));
	}
	
	
	
	
	
	
	
	
	/* Getter/Setters */
	
	public void setRefreshComplete() {
		notifyChange(ChangeEvent.LIST_REFRESH_COMPLETE);
	}
	
	public void setRefreshStarted() {
		notifyChange(ChangeEvent.LIST_REFRESH_STARTED);
	}
	
	public void setCreatePostComplete() {
		notifyChange(ChangeEvent.CREATE_POST_COMPLETE);
	}
	
	public void setCreatePostStarted() {
		notifyChange(ChangeEvent.CREATE_POST_STARTED);
	}

	public Badge getBadge() {
		return badge;
	}

	/**
	 * Dispatches BADGE_SET even when badge is null, so listeners must cope with a null getBadge.
	 */
	public void setBadge(Badge badge) {
		this.badge = badge;
		notifyChange(ChangeEvent.BADGE_SET);
	}
}
