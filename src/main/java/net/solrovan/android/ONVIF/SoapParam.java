/*
 * Pairs a request parameter value with its name in two final, package-private fields that only the
 * constructor sets.
 */
package net.solrovan.android.ONVIF;

/**
 * One parameter of a SOAP request, value first. The value is a simple value (String, Boolean,
 * Number), a nested SoapParam[] or a schema object.
 */
public class SoapParam {
    final Object value;
    final String name;

    public SoapParam(Object value, String name) {
        this.value = value;
        this.name = name;
    }
}
