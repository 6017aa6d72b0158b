/*
 * Keeps a list of listeners for each event type. The same listener added twice runs twice, and
 * listeners can only be removed all at once.
 */
package tv.freewheel.utils.events;

import java.util.ArrayList;
import java.util.HashMap;

import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;

/**
 * Runs the listeners of an event's type in the order they were added.
 */
public class EventDispatcher {
    private final HashMap<String, ArrayList<IEventListener>> listeners = new HashMap<String, ArrayList<IEventListener>>();

    public void addEventListener(String type, IEventListener listener) {
        if (!listeners.containsKey(type)) {
            listeners.put(type, new ArrayList<IEventListener>());
        }
        listeners.get(type).add(listener);
    }

    public void dispatchEvent(IEvent event) {
        ArrayList<IEventListener> typeListeners = listeners.get(event.getType());
        if (typeListeners != null) {
            // Iterates a copy, so listeners added during a dispatch first run on the next one, and
            // the list can change without breaking the loop.
            for (IEventListener listener : new ArrayList<IEventListener>(typeListeners)) {
                listener.run(event);
            }
        }
    }

    public void removeAllListeners() {
        listeners.clear();
    }
}
