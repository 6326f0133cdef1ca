/*
 * Reads the Name and Type attributes of a module or rule and renders them as labelled lines.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One analytics module or rule. Its Parameters are not mapped.
 */
@Root(strict = false)
public class Config {

    @Attribute(name = "Name", required = false)
    protected String name;
    @Attribute(name = "Type", required = false)
    protected String type;

    /**
     * Each present attribute adds a line that starts with a newline. For example, Name m1 with no
     * Type gives a newline followed by Name:m1.
     */
    @Override
    public String toString() {
        return addObject("Name:", name) + addObject("Type:", type);
    }

    String addObject(String name, Object obj) {
        return obj != null ? "\n" + name + obj.toString() : "";
    }

}
