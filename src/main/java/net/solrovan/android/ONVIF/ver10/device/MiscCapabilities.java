/*
 * Keeps the AuxiliaryCommands attribute as raw text and turns it into a word list on each call.
 * split is package-private and shared with SecurityCapabilities.
 */
package net.solrovan.android.ONVIF.ver10.device;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class MiscCapabilities {

    /**
     * Space-separated command names.
     */
    @Attribute(name = "AuxiliaryCommands", required = false)
    protected String auxiliaryCommands;

    /**
     * The words of AuxiliaryCommands; empty when the attribute is absent.
     */
    public List<String> getAuxiliaryCommands() {
        return split(auxiliaryCommands);
    }

    static List<String> split(String text) {
        List<String> list = new ArrayList<>();
        if (text != null) {
            // The text is trimmed first, so leading space yields no empty first word. The isEmpty
            // check drops the single empty word that a blank text gives. Example: " a  b " gives
            // [a, b].
            for (String s : text.trim().split("\\s+")) {
                if (!s.isEmpty())
                    list.add(s);
            }
        }
        return list;
    }

}
