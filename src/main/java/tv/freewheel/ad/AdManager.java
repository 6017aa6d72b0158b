/*
 * Holds a server URL and a network id; AdContext copies the network id when it is built.
 */
package tv.freewheel.ad;

public class AdManager {
    public String serverUrl;
    public int networkId;
}
