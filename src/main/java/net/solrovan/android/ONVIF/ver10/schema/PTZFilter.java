/*
 * Two flags, Status and Position, read from the PTZStatus element of a metadata configuration; a
 * missing one reads as false.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PTZFilter {

    @Element(name = "Status", required = false)
    protected boolean status;
    @Element(name = "Position", required = false)
    protected boolean position;

    public boolean isStatus() {
        return status;
    }

    public boolean isPosition() {
        return position;
    }

}
