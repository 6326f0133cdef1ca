/*
 * Maps no elements; because strict is off, the content it reads is ignored.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class IntRange {
}
