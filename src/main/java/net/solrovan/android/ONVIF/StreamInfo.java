/*
 * Plain record of one playable stream that Simple XML reads and writes through its fields. No
 * field is required, so absent elements keep null, or "null" for sAddress.
 */
package net.solrovan.android.ONVIF;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * A stream to play: its URL and credentials, and the device and profile it comes from.
 */
@Root(strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class StreamInfo {
    public String sStreamURL;
    public String sUserName;
    public String sPassword;
    public String sUID;
    public String sProfileToken;
    // The text "null" marks a blank multi-view cell.
    public String sAddress = "null";
}
