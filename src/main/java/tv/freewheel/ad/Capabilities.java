/*
 * Maps capability names to ON or OFF for one context, and AdRequest turns these into the flag
 * parameter.
 */
package tv.freewheel.ad;

import java.util.LinkedHashMap;

import tv.freewheel.ad.interfaces.IConstants;

public class Capabilities {
    /**
     * Insertion order sets the flag order; package-private so AdRequest can read it.
     */
    final LinkedHashMap<String, IConstants.CapabilityStatus> statuses = new LinkedHashMap<String, IConstants.CapabilityStatus>();

    public void setCapability(String name, IConstants.CapabilityStatus status) {
        statuses.put(name, status);
    }

    /** The capability's status, or null when it was never set. */
    public IConstants.CapabilityStatus getCapability(String name) {
        return statuses.get(name);
    }
}
