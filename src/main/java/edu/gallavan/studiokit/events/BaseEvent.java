package edu.gallavan.studiokit.events;

/**
 * An event named by its type; the dispatcher that sends it becomes its source.
 */
public class BaseEvent implements Event {

    private final String mType;
    private Object mSource;

    public BaseEvent(String type) {
        mType = type;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public Object getSource() {
        return mSource;
    }

    @Override
    public void setSource(Object o) {
        mSource = o;
    }
}
