/*
 * Keeps the badge, a (current, total) progress pair, a fragment list, a page index and a proceed
 * flag in one lazily created instance. Each setter that changes observable state dispatches its
 * own event, but several skip the event on null input. Every field except mBadge is static, so the
 * values live on the class rather than the object. Static fields are also left out of Java
 * serialization.
 */
package edu.gallavan.passport.viewmodels;

import android.support.v4.app.Fragment;
import android.util.Pair;

import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.studiokit.events.BaseEvent;
import edu.gallavan.studiokit.events.EventDispatcher;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Singleton holding the Badge, progress and fragment list shared
 * by the sliding menu fragments.
 */

public class BadgeModel extends EventDispatcher implements Serializable {

	public static class ChangeEvent extends BaseEvent {
		public static final String BADGE_SET = "badgeSet";
		public static final String FRAGMENTS_SET = "fragmentsSet";
		public static final String PROGRESS_SET = "progressSet";
		public static final String PAGE_SET = "pageSet";
		public static final String SIGNAL_REFRESH_COMPLETE = "refreshComplete";
		public ChangeEvent(String name) {
			super(name);
		}
	}
	
	private static final long serialVersionUID = -120518538151462381L;

	/**
	 * Static, so shared by every BadgeModel object; only mBadge belongs to an instance.
	 */
	private static BadgeModel sInstance;
	private static Pair<Integer, Integer> sProgressPair;
	private static LinkedList<Fragment> sFragmentLinkedList;
	/**
	 * Starts at page 0 and is never reset by getInstance(true).
	 */
	private static Integer sCurrentPage = 0;
    private static Boolean sShouldProceedToBadgeDetail = false;
	
	private Badge mBadge;
	
	public static BadgeModel getInstance() {
		if (sInstance==null) {
			sInstance = new BadgeModel();
		}
		return sInstance;
	}
	
	/**
	 * With reset true, clears the badge, sets progress to (0, 0) and drops the fragment list.
	 * setBadge(null) and setFragmentList(null) dispatch nothing, so only PROGRESS_SET fires. A
	 * null reset unboxes and throws NullPointerException.
	 */
	public static BadgeModel getInstance(Boolean reset) {
		BadgeModel model = BadgeModel.getInstance();
		if (reset) {
			model.setBadge(null);
			model.setProgressPair(0, 0);
			model.setFragmentList(null);
		}
		return model;
	}

    public Integer getCurrentPage() {
        return sCurrentPage;
    }

	public void setCurrentPage(Integer page) {
		BadgeModel.sCurrentPage = page;
		notifyChange(ChangeEvent.PAGE_SET);
	}

	public Boolean getShouldProceedToBadgeDetail() {
	    return sShouldProceedToBadgeDetail;
    }

    /**
     * Changes the flag silently; no event is dispatched for it.
     */
    public void setShouldProceedToBadgeDetail(Boolean shouldProceed) {
		BadgeModel.sShouldProceedToBadgeDetail = shouldProceed;
	}
	
	private void notifyChange(String eventName) {
		dispatchEvent(new ChangeEvent(eventName));
	}

    /**
     * Same effect as setShouldProceedToBadgeDetail(true), also without an event.
     */
    public void triggerScrollToBadgeDetail() {
        sShouldProceedToBadgeDetail = true;
    }
	
	public Pair<Integer, Integer> getProgressPair() {
		return sProgressPair;
	}
	
	/**
	 * Ignores the call when either value is null, keeping the old pair and firing nothing; (3, 5)
	 * replaces the pair and fires PROGRESS_SET.
	 */
	public void setProgressPair(Integer current, Integer total) {
		if (current!=null && total!=null) {
			sProgressPair = new Pair<Integer, Integer>(current, total);
			notifyChange(ChangeEvent.PROGRESS_SET);
		}
	}
	
	/**
	 * When no list is stored, returns a fresh empty list that is not kept, so adding to it
	 * directly is lost. The addToFragmentList overloads store it first.
	 */
	public LinkedList<Fragment> getFragmentList() {
		if (sFragmentLinkedList==null) {
			return new LinkedList<Fragment>();
		}
		else {
			return sFragmentLinkedList;
		}
	}

	/**
	 * Storing null clears the list without an event; any other list fires FRAGMENTS_SET.
	 */
	public void setFragmentList(LinkedList<Fragment> list) {
		sFragmentLinkedList = list;
		if (sFragmentLinkedList!=null)
			notifyChange(ChangeEvent.FRAGMENTS_SET);
	}

	/**
	 * Fires SIGNAL_REFRESH_COMPLETE rather than FRAGMENTS_SET; a null fragment changes nothing and
	 * fires nothing.
	 */
	public void addToFragmentList(Fragment f) {
		if (f != null) {
			sFragmentLinkedList = getFragmentList();
			sFragmentLinkedList.add(f);
			signalRefreshComplete();
		}
	}
	
	public void addToFragmentList(LinkedList<Fragment> fs) {
		if (fs != null) {
			sFragmentLinkedList = getFragmentList();
			sFragmentLinkedList.addAll(fs);
			signalRefreshComplete();
		}
	}
	
	public void signalRefreshComplete() {
		notifyChange(ChangeEvent.SIGNAL_REFRESH_COMPLETE);
	}
	
	/**
	 * A null badge is stored silently; only a non-null one fires BADGE_SET.
	 */
	public void setBadge(Badge b) {
		mBadge = b;
		if (mBadge != null) {
			notifyChange(ChangeEvent.BADGE_SET);
		}
	}
	
	public Badge getBadge() {
		return mBadge;
	}

}
