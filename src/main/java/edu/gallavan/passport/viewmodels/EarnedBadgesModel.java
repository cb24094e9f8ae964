/*
 * Holds one shared list of earned-badge assertions and lets listeners hear when its refresh starts
 * or finishes. Callers reach the single lazily created instance through getInstance, store the
 * list with setAssertions and fire the refresh events separately. Storing or clearing the list
 * dispatches nothing, so listeners rely on LIST_REFRESH_COMPLETE to reread getAssertions.
 */
package edu.gallavan.passport.viewmodels;

import edu.gallavan.passport.models.bll.Assertion;
import edu.gallavan.studiokit.events.BaseEvent;
import edu.gallavan.studiokit.events.EventDispatcher;

import java.util.List;

public class EarnedBadgesModel extends EventDispatcher {
	
	
	
	public static class ChangeEvent extends BaseEvent {
		public static final String LIST_REFRESH_COMPLETE = "listRefreshComplete";
		public static final String LIST_REFRESH_STARTED = "listRefreshStarted";
		
		public ChangeEvent(String name) {
			super(name);
		}
	}
	
	
	
	
	private static EarnedBadgesModel sInstance;
	
	public static EarnedBadgesModel getInstance() {
		if (sInstance == null)
			sInstance = new EarnedBadgesModel();
		return sInstance;
	}
	
	private List<Assertion> mAssertions;
	
	
	
	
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
	
	public void setAssertions(List<Assertion> assertions) {
		mAssertions = assertions;
	}
	
	public List<Assertion> getAssertions() {
		return mAssertions;
	}
	
	/**
	 * Stores null, so getAssertions returns null afterwards rather than an empty list.
	 */
	public void emptyContents() {
		setAssertions(null);
	}
	
}
