/*
 * Maps the basic identity of a network interface (name, hardware address, MTU) and prints the
 * values that are present, one per line.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;

public class NetworkInterfaceInfo {

    @Element(name = "Name", required = false)
    protected String name;

    /**
     * Required, so parsing fails without a HwAddress element.
     */
    @Element(name = "HwAddress", required = true)
    protected String hwAddress;

    /**
     * A boxed Integer, so an absent MTU stays null and toString leaves its line out; for example,
     * with only a name and a hardware address set, the output has two lines.
     */
    @Element(name = "MTU", required = false)
    protected Integer mtu;

    @Override
    public String toString() {
        return addObject("Name: ", name) +
                addObject("HwAddress: ", hwAddress) +
                addObject("MTU: ", mtu);

    }

    String addObject(String name, Object obj) {
        return obj != null ? "\n" + name + obj.toString() : "";
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getHwAddress() {
        return hwAddress;
    }

    public void setHwAddress(String value) {
        this.hwAddress = value;
    }

    public Integer getMTU() {
        return mtu;
    }

    public void setMTU(Integer value) {
        this.mtu = value;
    }

}
