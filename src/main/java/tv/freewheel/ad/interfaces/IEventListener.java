/*
 * Callback that EventDispatcher runs for each event of its registered type.
 */
package tv.freewheel.ad.interfaces;

public interface IEventListener {
    void run(IEvent event);
}
