/*
 * Major and minor parts of a version number. Each reads as 0 when its element is missing, so an
 * absent version looks like 0.0.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class OnvifVersion {

    @Element(name = "Major", required = false)
    protected int major;
    @Element(name = "Minor", required = false)
    protected int minor;

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

}
