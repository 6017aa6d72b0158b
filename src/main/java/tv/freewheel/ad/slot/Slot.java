/*
 * A temporal slot with a custom id, a position class, a position and a total duration, none of
 * which change after construction. Its play, stop, pause and resume calls keep no state of their
 * own. Each one dispatches an event synchronously through the context's listeners, so repeating a
 * call repeats the event.
 */
package tv.freewheel.ad.slot;

import java.util.HashMap;

import tv.freewheel.ad.AdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.utils.events.Event;

/**
 * A temporal slot of the response. Its playback is told on its context as "slotStarted",
 * "slotEnded", "slotPaused" and "slotResumed", with the slot's customId.
 */
public class Slot implements ISlot {
    public final IConstants.TimePositionClass timePositionClass;
    private final AdContext context;
    private final String customId;
    private final double timePosition;
    private final double totalDuration;

    /**
     * Values are stored as given; CTSAdResponse builds slots from parsed metadata lines.
     */
    public Slot(AdContext context, String customId, IConstants.TimePositionClass timePositionClass, double timePosition, double totalDuration) {
        this.context = context;
        this.customId = customId;
        this.timePositionClass = timePositionClass;
        this.timePosition = timePosition;
        this.totalDuration = totalDuration;
    }

    @Override
    public double getTimePosition() {
        return timePosition;
    }

    @Override
    public double getTotalDuration() {
        return totalDuration;
    }

    /** Only overlays are non-linear. */
    @Override
    public boolean isLinear() {
        return timePositionClass != IConstants.TimePositionClass.OVERLAY;
    }

    public void play() {
        dispatch("slotStarted");
    }

    public void stop() {
        dispatch("slotEnded");
    }

    public void pause() {
        dispatch("slotPaused");
    }

    public void resume() {
        dispatch("slotResumed");
    }

    private void dispatch(String type) {
        // A new map for each event, so a listener that changes one event's data does not affect
        // the next.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("customId", customId);
        context.dispatchEvent(new Event(type, data));
    }

    @Override
    public String toString() {
        // CTSSegment.toString uses this to name a slot segment.
        return customId;
    }
}
