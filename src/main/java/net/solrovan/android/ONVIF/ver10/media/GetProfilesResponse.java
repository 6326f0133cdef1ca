/*
 * Reads each Profiles element under the answer as one Profile; the plural entry name marks a
 * single profile.
 */
package net.solrovan.android.ONVIF.ver10.media;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.ONVIF.ver10.schema.Profile;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetProfilesResponse {

    @ElementList(entry = "Profiles", inline = true, required = false)
    protected List<Profile> profiles;

    public List<Profile> getProfiles() {
        // Never null: an absent list becomes an empty one, kept for later calls.
        if (profiles == null) {
            profiles = new ArrayList<>();
        }
        return this.profiles;
    }

}
