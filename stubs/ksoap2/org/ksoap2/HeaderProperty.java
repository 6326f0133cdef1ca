// Stands in for org.ksoap2.HeaderProperty of the ksoap2 library (not served by Maven Central):
// an HTTP request header, name and value. Only the members the project calls.
package org.ksoap2;

public class HeaderProperty {
    /**
     * Final here, while ksoap2 also has setKey and setValue.
     */
    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
