package edu.gallavan.passport.models.bll;

/**
 * A notification about the user's badges, the type that the server names in "$type" for its
 * notifications (the Notification deserializer needs a concrete type to build).
 */
public class BadgeNotification extends Notification {

	/**
	 * Adds no fields; it reads exactly as a Notification does.
	 */
	private static final long serialVersionUID = 2949327361838214421L;
}
