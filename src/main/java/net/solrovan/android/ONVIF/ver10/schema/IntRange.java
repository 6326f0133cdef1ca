package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class IntRange {

    @Element(name = "Min", required = false)
    protected int min;
    @Element(name = "Max", required = false)
    protected int max;

}
