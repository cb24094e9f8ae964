package edu.gallavan.studiokit.events;

/** 
 * Interface describing objects that can be dispatched as events.
 */
public interface Event {
    public String getType();

    /**
     * The source can be replaced after creation through setSource.
     */
    public Object getSource();

    public void setSource(Object o);
}
