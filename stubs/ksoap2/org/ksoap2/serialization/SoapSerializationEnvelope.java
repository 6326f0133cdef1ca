// Stands in for org.ksoap2.serialization.SoapSerializationEnvelope of the ksoap2 library (not served
// by Maven Central). Here it only carries the complete request text in bodyOut; the reply is read
// from SoapTransport.response. Only the members the project calls.
package org.ksoap2.serialization;

/**
 * The constructor drops its version, while ksoap2 stores it and picks the envelope namespaces by
 * it.
 */
public class SoapSerializationEnvelope {
    public Object bodyOut;

    // version 120 is SOAP 1.2, the only version the project sends; the request text already has it
    public SoapSerializationEnvelope(int version) {
    }
}
