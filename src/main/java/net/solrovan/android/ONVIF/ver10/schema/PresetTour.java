/*
 * Reads a PTZ preset tour from XML: its token attribute, its Name element and the repeated
 * TourSpot elements, which sit inline as siblings without a wrapper element.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PresetTour {

    @Attribute(name = "token", required = false)
    protected String token;
    @Element(name = "Name", required = false)
    protected String name;
    @ElementList(entry = "TourSpot", inline = true, required = false)
    protected List<PTZPresetTourSpot> tourSpot;

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    /**
     * Creates and stores an empty list on the first call when no TourSpot was read, so callers
     * never get null and additions to it stay.
     */
    public List<PTZPresetTourSpot> getTourSpot() {
        if (tourSpot == null) {
            tourSpot = new ArrayList<>();
        }
        return this.tourSpot;
    }

}
