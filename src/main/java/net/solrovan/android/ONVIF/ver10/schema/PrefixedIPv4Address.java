/*
 * Maps an IPv4 address with its prefix length and prints both on separate lines.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;

public class PrefixedIPv4Address {

    @Element(name = "Address", required = true)
    protected String address;
    /**
     * A primitive, so an absent PrefixLength reads as 0.
     */
    @Element(name = "PrefixLength", required = false)
    protected int prefixLength;

    @Override
    public String toString() {
        return addObject("Address:", address) +
                addObject("Prefix Length:", prefixLength);
    }

    String addObject(String name, Object obj) {
        return obj != null ? "\n" + name + obj.toString() : "";
    }


    public String getAddress() {
        // Strips surrounding whitespace from the stored text, and a null address makes trim throw
        // NullPointerException. toString prints the untrimmed field.
        return address.trim();
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPrefixLength() {
        return prefixLength;
    }

    public void setPrefixLength(int prefixLength) {
        this.prefixLength = prefixLength;
    }
}
