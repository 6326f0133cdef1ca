/*
 * Collects the inline PTZNode elements of a get-nodes answer.
 */
package net.solrovan.android.ONVIF.ver20.ptz;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.ver10.schema.PTZNode;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetNodesResponse {

    @ElementList(entry = "PTZNode", inline = true, required = false)
    protected List<PTZNode> ptzNode;

    /**
     * Gives a stored empty list, not null, when no node was read.
     */
    public List<PTZNode> getPTZNode() {
        if (ptzNode == null) {
            ptzNode = new ArrayList<>();
        }
        return this.ptzNode;
    }

}
