/*
 * Reads every DPAddress element directly under the answer, with no wrapper, into a list of
 * NetworkHost.
 */
package net.solrovan.android.ONVIF.ver10.device;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.ver10.schema.NetworkHost;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetDPAddressesResponse {

    @ElementList(entry = "DPAddress", inline = true, required = false)
    protected List<NetworkHost> dpAddress;

    public List<NetworkHost> getDPAddress() {
        // Never returns null: an absent list becomes an empty one, kept in the field.
        if (dpAddress == null) {
            dpAddress = new ArrayList<>();
        }
        return this.dpAddress;
    }

}
