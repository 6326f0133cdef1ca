/*
 * Options for a PTZ configuration, of which only the Spaces element is read; it is null when
 * absent.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PTZConfigurationOptions {

    @Element(name = "Spaces", required = false)
    protected PTZSpaces spaces;

    public PTZSpaces getSpaces() {
        return spaces;
    }

}
