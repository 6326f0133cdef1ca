/*
 * Collects each Configurations element found directly under the answer as one
 * MetadataConfiguration.
 */
package net.solrovan.android.ONVIF.ver10.media;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.ver10.schema.MetadataConfiguration;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetMetadataConfigurationsResponse {

    @ElementList(entry = "Configurations", inline = true, required = false)
    protected List<MetadataConfiguration> configurations;

    public List<MetadataConfiguration> getConfigurations() {
        // Created on first access and stored, so the result is never null and is empty when the
        // device lists none.
        if (configurations == null) {
            configurations = new ArrayList<>();
        }
        return this.configurations;
    }

}
