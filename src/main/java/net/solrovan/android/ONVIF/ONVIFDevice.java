/*
 * Holds everything fetched from one ONVIF device so that it can be saved with Simple XML and read
 * back by later screens. Every field is serialized by name and none is required, so data a device
 * never gave stays null after loading; sError alone is never saved. RetrieveONVIFDeviceTask fills
 * the fields in the order of its requests, and getMediaServiceXAddr reads the media address out of
 * the stored capabilities.
 */
package net.solrovan.android.ONVIF;

import java.util.List;

import net.solrovan.android.ONVIF.ver10.device.GetDeviceInformationResponse;
import net.solrovan.android.ONVIF.ver10.schema.AudioEncoderConfiguration;
import net.solrovan.android.ONVIF.ver10.schema.AudioSourceConfiguration;
import net.solrovan.android.ONVIF.ver10.schema.Capabilities;
import net.solrovan.android.ONVIF.ver10.schema.PTZConfiguration;
import net.solrovan.android.ONVIF.ver10.schema.Profile;
import net.solrovan.android.ONVIF.ver10.schema.VideoEncoderConfiguration;
import net.solrovan.android.ONVIF.ver10.schema.VideoSourceConfiguration;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * What was retrieved from one ONVIF device, stored whole so that later screens use the cached
 * data. Any field may be null.
 */
@Root(strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class ONVIFDevice {

    /**
     * A random id given by RetrieveONVIFDeviceTask on each retrieval, so it does not come from the
     * device.
     */
    public String uid;
    public String sName;
    public String sAddress;
    public String sUserName;
    public String sPassword;
    // null or empty after a successful retrieval; not stored
    @Transient
    public String sError;
    public GetDeviceInformationResponse di;
    public Capabilities Capabilities;
    public List<Profile> listProfiles;
    public List<PTZConfiguration> listPTZConfigurations;
    public List<VideoSourceConfiguration> listVideoSourceConfigurations;
    public List<VideoEncoderConfiguration> listVideoEncoderConfigurations;
    public List<AudioSourceConfiguration> listAudioSourceConfigurations;
    public List<AudioEncoderConfiguration> listAudioEncoderConfigurations;

    /**
     * The media service address from GetCapabilities, or null when the device has given none.
     */
    public String getMediaServiceXAddr() {
        // Both checks are needed, because a device may answer GetCapabilities without a media
        // section.
        if (Capabilities == null || Capabilities.getMedia() == null)
            return null;
        return Capabilities.getMedia().getXAddr();
    }
}
