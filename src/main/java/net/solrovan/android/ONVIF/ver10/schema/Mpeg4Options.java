package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Root;

/**
 * Base of Mpeg4Options2. Nothing of it is shown, so nothing is mapped here.
 */
@Root(strict = false)
public class Mpeg4Options {
}
