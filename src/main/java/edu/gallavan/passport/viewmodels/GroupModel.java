/*
 * Lets screens broadcast that a group refresh has started or finished. The single lazily created
 * instance holds no data, only these two events.
 */
package edu.gallavan.passport.viewmodels;

import edu.gallavan.studiokit.events.BaseEvent;
import edu.gallavan.studiokit.events.EventDispatcher;

public class GroupModel extends EventDispatcher {
	
	
	public static class ChangeEvent extends BaseEvent {
		public static final String LIST_REFRESH_COMPLETE = "listRefreshComplete";
		public static final String LIST_REFRESH_STARTED = "listRefreshStarted";
		
		public ChangeEvent(String name) {
			super(name);
		}
	}
	
	
	
	private static GroupModel mInstance;
	
	/**
	 * Creates the instance on first call and returns that same object on each later call, so
	 * listeners registered on it hear events fired from any caller.
	 */
	public static GroupModel getInstance() {
		if (mInstance == null)
			mInstance = new GroupModel();
		return mInstance;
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
	
}
