package edu.gallavan.studiokit.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps listeners by event type and calls them, in the order they were added, for each event of
 * that type. Extended by the viewmodels.
 */
public class EventDispatcher implements Dispatcher {

    private final Map<String, List<EventListener>> mListeners = new HashMap<String, List<EventListener>>();

    @Override
    public void addListener(String eventType, EventListener listener) {
        List<EventListener> listeners = mListeners.get(eventType);
        if (listeners == null) {
            listeners = new ArrayList<EventListener>();
            mListeners.put(eventType, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public boolean hasListener(String eventType, EventListener listener) {
        List<EventListener> listeners = mListeners.get(eventType);
        return listeners != null && listeners.contains(listener);
    }

    @Override
    public boolean hasListeners(String eventType) {
        List<EventListener> listeners = mListeners.get(eventType);
        return listeners != null && !listeners.isEmpty();
    }

    @Override
    public void removeListener(String eventType, EventListener listener) {
        List<EventListener> listeners = mListeners.get(eventType);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void removeListeners(String eventType) {
        mListeners.remove(eventType);
    }

    @Override
    public void dispatchEvent(Event event) {
        List<EventListener> listeners = mListeners.get(event.getType());
        if (listeners == null) {
            return;
        }
        event.setSource(this);
        // A copy, so a listener may add or remove listeners while it is called.
        for (EventListener listener : new ArrayList<EventListener>(listeners)) {
            listener.onEvent(event);
        }
    }
}
