package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Root;

/**
 * Extension point with no ONVIF elements of its own.
 */
@Root(strict = false)
public class PTZConfigurationExtension2 {
}
