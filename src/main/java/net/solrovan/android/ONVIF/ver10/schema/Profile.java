/*
 * Maps a media profile element with Simple XML: a token attribute, a Name and one optional element
 * per configuration kind. With strict = false, unknown elements are skipped rather than failing
 * the parse. The four source and encoder configurations can be read and replaced through the
 * accessors, while PTZConfiguration can only be read.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A media profile. A configuration the profile lacks stays null.
 */
@Root(strict = false)
public class Profile {

    /**
     * The token and name are null, too, when the device omits them.
     */
    @Attribute(name = "token", required = false)
    protected String token;
    @Element(name = "Name", required = false)
    protected String name;
    @Element(name = "VideoSourceConfiguration", required = false)
    protected VideoSourceConfiguration videoSourceConfiguration;
    @Element(name = "AudioSourceConfiguration", required = false)
    protected AudioSourceConfiguration audioSourceConfiguration;
    @Element(name = "VideoEncoderConfiguration", required = false)
    protected VideoEncoderConfiguration videoEncoderConfiguration;
    @Element(name = "AudioEncoderConfiguration", required = false)
    protected AudioEncoderConfiguration audioEncoderConfiguration;
    /**
     * No setter is declared for this field, unlike the other configurations.
     */
    @Element(name = "PTZConfiguration", required = false)
    protected PTZConfiguration ptzConfiguration;

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    /**
     * Getters hand back the parsed object itself, so changes made to it show in the profile.
     */
    public VideoSourceConfiguration getVideoSourceConfiguration() {
        return videoSourceConfiguration;
    }

    public void setVideoSourceConfiguration(VideoSourceConfiguration value) {
        this.videoSourceConfiguration = value;
    }

    public AudioSourceConfiguration getAudioSourceConfiguration() {
        return audioSourceConfiguration;
    }

    public void setAudioSourceConfiguration(AudioSourceConfiguration value) {
        this.audioSourceConfiguration = value;
    }

    public VideoEncoderConfiguration getVideoEncoderConfiguration() {
        return videoEncoderConfiguration;
    }

    public void setVideoEncoderConfiguration(VideoEncoderConfiguration value) {
        this.videoEncoderConfiguration = value;
    }

    public AudioEncoderConfiguration getAudioEncoderConfiguration() {
        return audioEncoderConfiguration;
    }

    public void setAudioEncoderConfiguration(AudioEncoderConfiguration value) {
        this.audioEncoderConfiguration = value;
    }

    public PTZConfiguration getPTZConfiguration() {
        return ptzConfiguration;
    }

}
