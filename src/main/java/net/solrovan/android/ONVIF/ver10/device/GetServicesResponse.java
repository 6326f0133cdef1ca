/*
 * Gathers the Service entries of the answer, one object per Service element, with no wrapper
 * element.
 */
package net.solrovan.android.ONVIF.ver10.device;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetServicesResponse {

    @ElementList(entry = "Service", inline = true, required = false)
    protected List<Service> service;

    public List<Service> getService() {
        // Never null: an absent list becomes an empty one that is stored for later calls.
        if (service == null) {
            service = new ArrayList<>();
        }
        return this.service;
    }

}
