/*
 * Holds the analytics modules of a metadata configuration; each inline AnalyticsModule element is
 * read as a Config.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Shown as a whole: toString gives one group of lines per module.
 */
@Root(strict = false)
public class AnalyticsEngineConfiguration {

    @ElementList(entry = "AnalyticsModule", inline = true, required = false)
    protected List<Config> analyticsModule;

    /**
     * Config.toString starts its lines with a newline, so each module puts its label on a line of
     * its own. A null list or null entries add nothing, which gives an empty string.
     */
    @Override
    public String toString() {
        String strReturn = "";
        if (analyticsModule != null) {
            for (Config module : analyticsModule) {
                strReturn += addObject("Analytics Module:", module);
            }
        }
        return strReturn;
    }

    String addObject(String name, Object obj) {
        return obj != null ? "\n" + name + obj.toString() : "";
    }

}
