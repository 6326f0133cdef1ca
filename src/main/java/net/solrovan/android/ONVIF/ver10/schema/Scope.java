/*
 * Maps one device scope: ScopeDef and ScopeItem are read as plain strings, and either is null when
 * its element is missing.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Scope {

    /**
     * Fixed or Configurable.
     */
    @Element(name = "ScopeDef", required = false)
    protected String scopeDef;
    @Element(name = "ScopeItem", required = false)
    protected String scopeItem;

    public String getScopeDef() {
        return scopeDef;
    }

    public String getScopeItem() {
        return scopeItem;
    }

}
