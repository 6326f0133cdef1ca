/*
 * Holds one set of link parameters (auto-negotiation, speed, duplex) read by Simple XML, with a
 * toString that lists them one per line.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;

public class NetworkInterfaceConnectionSetting {

    @Element(name = "AutoNegotiation", required = false)
    protected boolean autoNegotiation;

    @Element(name = "Speed", required = false)
    protected int speed;
    /**
     * Required, so parsing fails if the Duplex element is missing.
     */
    @Element(name = "Duplex", required = true)
    protected Duplex duplex;

    @Override
    public String toString() {
        // The two primitives are boxed when passed in, so they are always printed, as false or 0
        // when absent. Duplex is printed only when it is non-null, and the output starts with a
        // newline.
        return addObject("Auto Negotiation:", autoNegotiation) +
                addObject("Speed:", speed) +
                addObject("Duplex:", duplex);

    }

    String addObject(String name, Object obj) {
        return obj != null ? "\n" + name + obj.toString() : "";
    }

    public boolean isAutoNegotiation() {
        return autoNegotiation;
    }

    public void setAutoNegotiation(boolean value) {
        this.autoNegotiation = value;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int value) {
        this.speed = value;
    }

    public Duplex getDuplex() {
        return duplex;
    }

    public void setDuplex(Duplex value) {
        this.duplex = value;
    }

}
