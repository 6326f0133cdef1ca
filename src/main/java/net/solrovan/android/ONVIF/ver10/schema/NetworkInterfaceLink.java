/*
 * Maps the link state of a network interface: admin settings, optional operational settings (both
 * NetworkInterfaceConnectionSetting) and an interface type.
 */
package net.solrovan.android.ONVIF.ver10.schema;

import org.simpleframework.xml.Element;

public class NetworkInterfaceLink {

    /**
     * Required, so parsing fails without AdminSettings; OperSettings may be absent and then stays
     * null.
     */
    @Element(name = "AdminSettings", required = true)
    protected NetworkInterfaceConnectionSetting adminSettings;
    @Element(name = "OperSettings", required = false)
    protected NetworkInterfaceConnectionSetting operSettings;

    @Element(name = "InterfaceType", required = false)
    protected int interfaceType;

    @Override
    public String toString() {
        // The nested settings text starts with its own newline, so a present admin block prints as
        // "\nAdminSettings:" followed by lines such as "\nSpeed:100". An absent operSettings is
        // skipped, while the boxed interface type always prints, as 0 when absent.
        return addObject("AdminSettings:", adminSettings) +
                addObject("OperSettings:", operSettings) +
                addObject("Interface Type:", interfaceType);

    }

    String addObject(String name, Object obj) {
        return obj != null ? "\n" + name + obj.toString() : "";
    }

    public NetworkInterfaceConnectionSetting getAdminSettings() {
        return adminSettings;
    }

    public void setAdminSettings(NetworkInterfaceConnectionSetting value) {
        this.adminSettings = value;
    }

    public NetworkInterfaceConnectionSetting getOperSettings() {
        return operSettings;
    }

    public void setOperSettings(NetworkInterfaceConnectionSetting value) {
        this.operSettings = value;
    }

    public int getInterfaceType() {
        return interfaceType;
    }

    public void setInterfaceType(int value) {
        this.interfaceType = value;
    }

}
