/*
 * Holds the temporal slots of one context's response; subclasses fill the list, and
 * AdContext.getTemporalSlots returns it directly.
 */
package tv.freewheel.ad;

import java.util.ArrayList;

import tv.freewheel.ad.interfaces.ISlot;

public class AdResponse {
    protected final AdContext context;
    protected final ArrayList<ISlot> temporalSlots = new ArrayList<ISlot>();

    public AdResponse(AdContext context) {
        this.context = context;
    }
}
