/*
 * Holds one shared list of unfinished badges and lets listeners hear when its refresh starts or
 * finishes. Callers reach the single lazily created instance through getInstance, store the list
 * with setBadges and fire the refresh events separately. Storing or clearing the list dispatches
 * nothing, so listeners rely on LIST_REFRESH_COMPLETE to reread getBadges.
 */
package edu.gallavan.passport.viewmodels;

import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.studiokit.events.BaseEvent;
import edu.gallavan.studiokit.events.EventDispatcher;

import java.util.List;

public class UnfinishedBadgesModel extends EventDispatcher {
	
	
	
	public static class ChangeEvent extends BaseEvent {
		public static final String LIST_REFRESH_COMPLETE = "listRefreshComplete";
		public static final String LIST_REFRESH_STARTED = "listRefreshStarted";
		
		public ChangeEvent(String name) {
			super(name);
		}
	}
	
	
	
	
	private static UnfinishedBadgesModel sInstance;
	
	public static UnfinishedBadgesModel getInstance() {
		if (sInstance == null)
			sInstance = new UnfinishedBadgesModel();
		return sInstance;
	}
	
	private List<Badge> mBadges;
	
	
	
	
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
	 * Stores null, so getBadges returns null afterwards rather than an empty list.
	 */
	public void emptyContents() {
		setBadges(null);
	}
	
}
