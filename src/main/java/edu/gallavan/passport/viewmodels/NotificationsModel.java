/*
 * Lets screens broadcast that a notifications refresh has started or finished. The single lazily
 * created instance stores no notifications, only dispatches these two events.
 */
package edu.gallavan.passport.viewmodels;

import edu.gallavan.studiokit.events.BaseEvent;
import edu.gallavan.studiokit.events.EventDispatcher;

public class NotificationsModel extends EventDispatcher {

	public static class ChangeEvent extends BaseEvent {
		public static final String LIST_REFRESH_COMPLETE = "listRefreshComplete";
		public static final String LIST_REFRESH_STARTED = "listRefreshStarted";
		
		public ChangeEvent(String name) {
			super(name);
		}
	}
	

	private static NotificationsModel mInstance;
	
	/**
	 * Created on first call; each later call returns the same object, so senders and listeners
	 * meet on one dispatcher.
	 */
	public static NotificationsModel getInstance() {
		if (mInstance == null)
			mInstance = new NotificationsModel();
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
