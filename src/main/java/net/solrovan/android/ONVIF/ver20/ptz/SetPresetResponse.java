/*
 * Maps the SetPreset answer without fields; its content is skipped.
 */
package net.solrovan.android.ONVIF.ver20.ptz;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class SetPresetResponse {
}
