/*
 * read walks two levels below the capabilities element and stores their attributes in the map of a
 * new Capabilities. write is left empty.
 */
package net.solrovan.android.ONVIF.ver10.device;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeMap;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Reads the capabilities element of a service, whose content differs from one service to the next.
 * Each attribute of its child element gives an entry under the attribute name, and each attribute
 * of a grandchild an entry "Grandchild.attribute". Service objects are not stored, so nothing is
 * written.
 */
public class ServiceCapabilitiesConverter implements Converter<Service.Capabilities> {

    @Override
    public Service.Capabilities read(InputNode node) throws Exception {
        Service.Capabilities capabilities = new Service.Capabilities();
        // node.getNext() returns each child element in turn and null after the last one; the
        // child's own attributes get no prefix.
        for (InputNode child = node.getNext(); child != null; child = node.getNext()) {
            addAttributes(capabilities, "", child);
            for (InputNode grandchild = child.getNext(); grandchild != null; grandchild = child.getNext()) {
                addAttributes(capabilities, grandchild.getName() + ".", grandchild);
                // skip consumes the rest of the grandchild, so elements below the grandchild level
                // never reach the map.
                grandchild.skip();
            }
        }
        return capabilities;
    }

    void addAttributes(Service.Capabilities capabilities, String prefix, InputNode node) throws Exception {
        NodeMap<InputNode> attributes = node.getAttributes();
        for (String name : attributes) {
            // A repeated key overwrites the earlier value, e.g. two grandchildren with the same
            // name and attribute keep only the last value.
            capabilities.getAny().put(prefix + name, attributes.get(name).getValue());
        }
    }

    @Override
    public void write(OutputNode node, Service.Capabilities value) {
    }

}
