/*
 * Reads each Scopes element under the answer as one Scope; the plural entry name marks a single
 * item.
 */
package net.solrovan.android.ONVIF.ver10.device;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.ver10.schema.Scope;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetScopesResponse {

    @ElementList(entry = "Scopes", inline = true, required = false)
    protected List<Scope> scopes;

    public List<Scope> getScopes() {
        // Created on first access and stored, so an answer without scopes gives an empty list.
        if (scopes == null) {
            scopes = new ArrayList<>();
        }
        return this.scopes;
    }

}
