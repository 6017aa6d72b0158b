/*
 * Read-only view of a slot: its position, its total duration and whether it is linear.
 */
package tv.freewheel.ad.interfaces;

public interface ISlot {
    double getTimePosition();

    double getTotalDuration();

    boolean isLinear();
}
