/*
 * Maps the PTZ coordinate spaces a device describes: eight repeated lists of one-dimensional or
 * two-dimensional space descriptions, plus an optional extension and a map of other attributes.
 * Each list is read from child elements placed directly inside this element. Each getter creates
 * its list on the first call, so callers always receive a live list that is never null.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PTZSpaces {

    /**
     * Inline with an entry name, so every AbsolutePanTiltPositionSpace child becomes one item:
     * three such children give three items, and none leaves the field null until the getter runs.
     */
    @ElementList(entry = "AbsolutePanTiltPositionSpace", inline = true, required = false)
    protected List<Space2DDescription> absolutePanTiltPositionSpace;
    /**
     * Holds one-dimensional descriptions, unlike the pan/tilt lists, which hold two-dimensional
     * ones.
     */
    @ElementList(entry = "AbsoluteZoomPositionSpace", inline = true, required = false)
    protected List<Space1DDescription> absoluteZoomPositionSpace;
    @ElementList(entry = "RelativePanTiltTranslationSpace", inline = true, required = false)
    protected List<Space2DDescription> relativePanTiltTranslationSpace;
    @ElementList(entry = "RelativeZoomTranslationSpace", inline = true, required = false)
    protected List<Space1DDescription> relativeZoomTranslationSpace;
    @ElementList(entry = "ContinuousPanTiltVelocitySpace", inline = true, required = false)
    protected List<Space2DDescription> continuousPanTiltVelocitySpace;
    @ElementList(entry = "ContinuousZoomVelocitySpace", inline = true, required = false)
    protected List<Space1DDescription> continuousZoomVelocitySpace;
    /**
     * Uses one-dimensional descriptions even though it concerns pan/tilt, so its type differs from
     * the other pan/tilt lists.
     */
    @ElementList(entry = "PanTiltSpeedSpace", inline = true, required = false)
    protected List<Space1DDescription> panTiltSpeedSpace;
    @ElementList(entry = "ZoomSpeedSpace", inline = true, required = false)
    protected List<Space1DDescription> zoomSpeedSpace;
    @Element(name = "Extension", required = false)
    protected PTZSpacesExtension extension;
    /**
     * Read through Simple XML's map mapping when present, and the getter returns the map itself,
     * so changes made by callers are kept.
     */
    @ElementMap(required = false)
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * The suppression only silences an IDE inspection about constant conditions and does not
     * change behaviour; the same applies to each list getter below.
     */
    @SuppressWarnings("ConstantConditions")
    public List<Space2DDescription> getAbsolutePanTiltPositionSpace() {
        // An absent optional list leaves the field null after reading, so this check spares
        // callers from testing for null.
        if (absolutePanTiltPositionSpace == null) {
            absolutePanTiltPositionSpace = new ArrayList<>();
        }
        return absolutePanTiltPositionSpace;
    }

    @SuppressWarnings("ConstantConditions")
    public List<Space1DDescription> getAbsoluteZoomPositionSpace() {
        if (absoluteZoomPositionSpace == null) {
            absoluteZoomPositionSpace = new ArrayList<>();
        }
        return absoluteZoomPositionSpace;
    }

    @SuppressWarnings("ConstantConditions")
    public List<Space2DDescription> getRelativePanTiltTranslationSpace() {
        if (relativePanTiltTranslationSpace == null) {
            relativePanTiltTranslationSpace = new ArrayList<>();
        }

        return relativePanTiltTranslationSpace;
    }

    @SuppressWarnings("ConstantConditions")
    public List<Space1DDescription> getRelativeZoomTranslationSpace() {
        if (relativeZoomTranslationSpace == null) {
            relativeZoomTranslationSpace = new ArrayList<>();
        }
        return relativeZoomTranslationSpace;
    }

    @SuppressWarnings("ConstantConditions")
    public List<Space2DDescription> getContinuousPanTiltVelocitySpace() {
        if (continuousPanTiltVelocitySpace == null) {
            continuousPanTiltVelocitySpace = new ArrayList<>();
        }
        return continuousPanTiltVelocitySpace;
    }

    @SuppressWarnings("ConstantConditions")
    public List<Space1DDescription> getContinuousZoomVelocitySpace() {
        if (continuousZoomVelocitySpace == null) {
            continuousZoomVelocitySpace = new ArrayList<>();
        }
        return continuousZoomVelocitySpace;
    }

    @SuppressWarnings("ConstantConditions")
    public List<Space1DDescription> getPanTiltSpeedSpace() {
        if (panTiltSpeedSpace == null) {
            panTiltSpeedSpace = new ArrayList<>();
        }
        return panTiltSpeedSpace;
    }

    @SuppressWarnings("ConstantConditions")
    public List<Space1DDescription> getZoomSpeedSpace() {
        if (zoomSpeedSpace == null) {
            zoomSpeedSpace = new ArrayList<>();
        }
        return zoomSpeedSpace;
    }

    /**
     * May be null, because the Extension element is optional.
     */
    public PTZSpacesExtension getExtension() {
        return extension;
    }

    public void setExtension(PTZSpacesExtension value) {
        this.extension = value;
    }

    public Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }

}
