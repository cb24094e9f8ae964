package edu.gallavan.studiokit.events;

/** 
 * Interface describing objects that will be notified of events.
 */
public interface EventListener {
    /**
     * Called for each event of a type this listener was registered for.
     */
    public void onEvent(Event e);
}
