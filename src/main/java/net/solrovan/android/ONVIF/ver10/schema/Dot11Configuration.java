package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Root;

/**
 * Nothing of a Wi-Fi configuration is shown, so nothing is mapped.
 */
@Root(strict = false)
public class Dot11Configuration {
}
