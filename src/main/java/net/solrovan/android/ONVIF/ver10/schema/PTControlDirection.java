package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Root;

/**
 * Nothing of the pan/tilt direction control is shown, so nothing is mapped.
 */
@Root(strict = false)
public class PTControlDirection {
}
