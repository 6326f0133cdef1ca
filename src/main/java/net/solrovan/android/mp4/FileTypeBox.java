/*
 * Fills an "ftyp" box with the major brand, the minor version and each compatible brand in list
 * order. Brands are checked for four characters only while clearPayload runs. A bad entry
 * therefore surfaces as an exception from computeSize or writeTo, rethrown unchecked by
 * sneakyThrow.
 */
package net.solrovan.android.mp4;

import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.utility;

/**
 * FileTypeBox
 */
public class FileTypeBox extends Box {
    public int minorVersion;
    byte[] majorBrand = new byte[4];
    public List<String> compatibleBrands = new ArrayList<String>();

    public FileTypeBox() throws Exception {
        super("ftyp");
    }

    @Override
    public void clearPayload() {
        try {
            super.clearPayload();
            utility.writeBytes(payload, majorBrand);
            utility.writeBytes(payload, utility.bigEndianBytes(minorVersion));

            // A null list and an empty list both write no compatible brands.
            if (compatibleBrands != null)
                for (String compatibleBrand : compatibleBrands) {
                    if (compatibleBrand.length() != 4)
                        throw new Exception("A compatible brand does not have exactly 4 characters.  The wrong compatible brand is " + compatibleBrand);

                    utility.writeBytes(payload, compatibleBrand.getBytes());
                }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Unless this is called before writing, the bytes of the initial four-byte array are written
     * as the brand.
     */
    public void setMajorBrand(String majorBrandText) throws Exception {
        if (majorBrandText.length() != 4)
            throw new Exception("The MP4 FileTypeBox's major brand must have exactly 4 character.  The current one is: " + majorBrandText);
        majorBrand = majorBrandText.getBytes();
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
