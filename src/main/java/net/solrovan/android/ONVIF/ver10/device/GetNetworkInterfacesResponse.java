/*
 * Each NetworkInterfaces element, despite the plural name, is one interface; the inline list
 * gathers all of them under the answer.
 */
package net.solrovan.android.ONVIF.ver10.device;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.ver10.schema.NetworkInterface;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetNetworkInterfacesResponse {

    @ElementList(entry = "NetworkInterfaces", inline = true, required = false)
    protected List<NetworkInterface> networkInterfaces;

    public List<NetworkInterface> getNetworkInterfaces() {
        // The list is created on first access and kept, so the result is never null and is empty
        // when no interface was sent.
        if (networkInterfaces == null) {
            networkInterfaces = new ArrayList<>();
        }
        return this.networkInterfaces;
    }

}
