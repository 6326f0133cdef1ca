/*
 * Gathers every Dot1XConfiguration element found directly under the answer into one list; there is
 * no wrapping element, as inline marks.
 */
package net.solrovan.android.ONVIF.ver10.device;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.ver10.schema.Dot1XConfiguration;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetDot1XConfigurationsResponse {

    @ElementList(entry = "Dot1XConfiguration", inline = true, required = false)
    protected List<Dot1XConfiguration> dot1XConfiguration;

    public List<Dot1XConfiguration> getDot1XConfiguration() {
        // The list is created on first access and stored, so later calls return the same list and
        // never null.
        if (dot1XConfiguration == null) {
            dot1XConfiguration = new ArrayList<>();
        }
        return this.dot1XConfiguration;
    }

}
