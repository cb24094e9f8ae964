/*
 * Shares the content challenge being answered and the response text through one lazily created
 * instance. setChallenge stores the challenge and dispatches CHALLENGE_SET. setResponseText stores
 * the text silently. TEXT_ONLY is dispatched only when a caller invokes notifyOfTextOnly, which
 * changes no state.
 */
package edu.gallavan.passport.viewmodels;

import edu.gallavan.passport.models.bll.ContentChallenge;
import edu.gallavan.studiokit.events.BaseEvent;
import edu.gallavan.studiokit.events.EventDispatcher;

public class ContentSubmissionModel extends EventDispatcher {
	
	
	public static class ChangeEvent extends BaseEvent {
		public static final String CHALLENGE_SET = "challengeSet";
		public static final String TEXT_ONLY = "textOnly";

		public ChangeEvent(String name) {
			super(name);
		}
	}
	
	
	
	

	private static ContentSubmissionModel sInstance;
	
	public static ContentSubmissionModel getInstance() {
		if (sInstance == null)
			sInstance = new ContentSubmissionModel();
		return sInstance;
	}
	
	
	
	private ContentChallenge mChallenge;
	private String mText;
	
	
	
	
	private void notifyChange(String eventName) {
		dispatchEvent(new ChangeEvent(eventName));
	}
	
	
	public void notifyOfTextOnly() {
		notifyChange(ChangeEvent.TEXT_ONLY);
	}
	
	
	
	
	
	/* Getter/Setters */
	
	public ContentChallenge getChallenge() {return mChallenge;}
	/**
	 * Dispatches even for null, after the field is stored, so listeners read the new challenge.
	 */
	public void setChallenge(ContentChallenge mChallenge) {
		this.mChallenge = mChallenge;
		notifyChange(ChangeEvent.CHALLENGE_SET);
	}

	public String getText() {
		return mText;
	}
	
	/**
	 * Read back through getText; no event is fired when the text changes.
	 */
	public void setResponseText(String mText) {
		this.mText = mText;
	}
	
}
