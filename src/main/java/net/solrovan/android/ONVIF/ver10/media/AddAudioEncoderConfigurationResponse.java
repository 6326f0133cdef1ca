package net.solrovan.android.ONVIF.ver10.media;

import org.simpleframework.xml.Root;

/**
 * Empty answer of AddAudioEncoderConfiguration: only a non-null result matters, meaning the device
 * accepted the request.
 */
@Root(strict = false)
public class AddAudioEncoderConfigurationResponse {
}
