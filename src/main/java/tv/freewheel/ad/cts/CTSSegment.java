/*
 * A plain holder of a slot and two stream positions, with no check that the end follows the start.
 */
package tv.freewheel.ad.cts;

import tv.freewheel.ad.slot.Slot;

/**
 * A stretch of the stitched stream, in seconds: a slot's ads, or content when the slot is null.
 */
public class CTSSegment {
    /**
     * Null for content, so a new segment is content at [0.0,0.0].
     */
    private Slot slot;
    private double startTimePositionInStream;
    private double endTimePositionInStream;

    public Slot getSlot() {
        return slot;
    }

    public void setSlot(Slot slot) {
        this.slot = slot;
    }

    public double getStartTimePositionInStream() {
        return startTimePositionInStream;
    }

    public void setStartTimePositionInStream(double startTimePositionInStream) {
        this.startTimePositionInStream = startTimePositionInStream;
    }

    public double getEndTimePositionInStream() {
        return endTimePositionInStream;
    }

    public void setEndTimePositionInStream(double endTimePositionInStream) {
        this.endTimePositionInStream = endTimePositionInStream;
    }

    @Override
    public String toString() {
        // For example, slot mid from 600 to 660 gives mid[600.0,660.0], using the slot's customId.
        return (slot == null ? "content" : slot.toString()) + "[" + startTimePositionInStream + "," + endTimePositionInStream + "]";
    }
}
