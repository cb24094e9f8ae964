/*
 * Holds one shared list of badges and lets listeners hear when a refresh of that list starts or
 * finishes. Callers reach the single lazily created instance through getInstance, store the list
 * with setBadges and fire the refresh events on their own. Storing or clearing the list dispatches
 * nothing, so listeners learn of new data only from LIST_REFRESH_COMPLETE.
 */
package edu.gallavan.passport.viewmodels;

import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.studiokit.events.BaseEvent;
import edu.gallavan.studiokit.events.EventDispatcher;

import java.util.List;

public class AvailableBadgesModel extends EventDispatcher {
	
	private List<Badge> mBadges;
	
	
	
	public static class ChangeEvent extends BaseEvent {
		public static final String LIST_REFRESH_COMPLETE = "listRefreshComplete";
		public static final String LIST_REFRESH_STARTED = "listRefreshStarted";
		
		public ChangeEvent(String name) {
			super(name);
		}
	}
	
	
	
	
	private static AvailableBadgesModel sInstance;
	
	public static AvailableBadgesModel getInstance() {
		if (sInstance == null)
			sInstance = new AvailableBadgesModel();
		return sInstance;
	}
	
	
	
	
	
	
	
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
	
	public void setBadges(List<Badge> badges) {
		mBadges = badges;
	}
	
	public List<Badge> getBadges() {
		return mBadges;
	}
	
	/**
	 * Clears by storing null, so getBadges returns null afterwards rather than an empty list.
	 */
	public void emptyContents() {
		setBadges(null);
	}
}
