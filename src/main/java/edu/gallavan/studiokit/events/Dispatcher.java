/*
 * Interface for objects that register listeners under event-type strings, check and remove them,
 * and dispatch events to them.
 */
package edu.gallavan.studiokit.events;

/** 
 * Interface describing objects that can dispatch events.
 */
public interface Dispatcher {
    public void addListener(String eventType, EventListener listener);

    public boolean hasListener(String eventType, EventListener listener);

    public boolean hasListeners(String eventType);

    public void removeListener(String eventType, EventListener listener);

    public void removeListeners(String eventType);

    public void dispatchEvent(Event event);
}
