/*
 * Shares the user and notification count shown by the sliding menu, through one lazily created
 * instance. Each setter stores its value, then dispatches a matching event, so listeners reading
 * the getter see the update.
 */
package edu.gallavan.passport.viewmodels;

import edu.gallavan.passport.models.bll.User;
import edu.gallavan.studiokit.events.BaseEvent;
import edu.gallavan.studiokit.events.EventDispatcher;

public class SlidingMenuViewModel extends EventDispatcher {
	
	
	public static class ChangeEvent extends BaseEvent {
		public static final String NOTIFICATION_COUNT_SET = "notificationCountSet";
		public static final String USER_SET = "userSet";
		
		public ChangeEvent(String name) {
			super(name);
		}
	}
	
	
	
	private static SlidingMenuViewModel mInstance;
	
	public static SlidingMenuViewModel getInstance() {
		if (mInstance == null)
			mInstance = new SlidingMenuViewModel();
		return mInstance;
	}
	
	
	
	
	private void notifyChange(String eventName) {
		dispatchEvent(new ChangeEvent(eventName));
	}
	
	
	
	private User mUser;
	
	public User getUser() {
		return mUser;
	}
	
	/**
	 * USER_SET fires even when user is null or unchanged.
	 */
	public void setUser(User user) {
		this.mUser = user;
		notifyChange(ChangeEvent.USER_SET);
	}
	
	
	
	/**
	 * Null until setNotificationCount runs; callers unboxing it must allow for that.
	 */
	private Integer mNotificationCount;
	
	public Integer getNotificationCount() {
		return mNotificationCount;
	}
	
	/**
	 * Stores any value, including null or negative, and always dispatches NOTIFICATION_COUNT_SET.
	 */
	public void setNotificationCount(Integer count) {
		this.mNotificationCount = count;
		notifyChange(ChangeEvent.NOTIFICATION_COUNT_SET);
	}

}
