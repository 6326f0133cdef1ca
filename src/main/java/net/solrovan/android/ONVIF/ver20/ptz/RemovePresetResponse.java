package net.solrovan.android.ONVIF.ver20.ptz;

import org.simpleframework.xml.Root;

/**
 * Empty answer of RemovePreset: only a non-null result matters, meaning the device accepted the
 * request.
 */
@Root(strict = false)
public class RemovePresetResponse {
}
