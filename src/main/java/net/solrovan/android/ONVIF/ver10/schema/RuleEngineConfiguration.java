/*
 * Reads the inline Rule elements of a rule engine configuration as Config objects and renders them
 * as text.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Shown as a whole: toString gives one group of lines per rule.
 */
@Root(strict = false)
public class RuleEngineConfiguration {

    @ElementList(entry = "Rule", inline = true, required = false)
    protected List<Config> rule;

    @Override
    public String toString() {
        // An absent list gives an empty string; rules a and b give "\nRule:" + a + "\nRule:" + b.
        String strReturn = "";
        if (rule != null) {
            for (Config r : rule) {
                strReturn += addObject("Rule:", r);
            }
        }
        return strReturn;
    }

    String addObject(String name, Object obj) {
        // A null entry adds nothing.
        return obj != null ? "\n" + name + obj.toString() : "";
    }

}
