/*
 * Holds the visitor's IPv4 address, set through AdContext.setVisitor.
 */
package tv.freewheel.ad;

public class Visitor {
    public String ipV4Address;
}
