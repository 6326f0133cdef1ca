/*
 * Serializes an AVC decoder configuration record into the payload of an "avcC" box. clearPayload
 * rebuilds the byte list from the fields of avcConfig each time it runs, so edits to avcConfig
 * take effect at the next size computation or write. When a count is over its limit, the method
 * throws an exception, and sneakyThrow lets it leave the override unchecked.
 */
package net.solrovan.android.mp4;

import android.util.Log;

import java.util.List;

import net.solrovan.android.utility;

// Box holding an AVCDecoderConfigurationRecord
public class AVCConfigurationBox extends Box {
    public AvcDecoderConfig avcConfig = new AvcDecoderConfig();

    public AVCConfigurationBox() throws Exception {
        super("avcC");
    }

    @Override
    public void clearPayload() {
        try {
            super.clearPayload();
            payload.add(avcConfig.configurationVersion);
            payload.add(avcConfig.profileIndication);
            try {
                if(avcConfig.profileCompatibility>127){
                    utility.log("Debug", "profile_compatibility: " + avcConfig.profileCompatibility);
                    payload.add((byte)avcConfig.profileCompatibility);

                }
                else
                payload.add(avcConfig.profileCompatibility);
            }
            catch (Exception ex){
                Log.d("Debug","Failed to handle: " + avcConfig.profileCompatibility);
            }

            payload.add(avcConfig.levelIndication);
            // Only the low two bits are kept. For example, 3 stays 3, while 7 becomes 3.
            byte lengthSizeMinusOne = (byte) (avcConfig.lengthSizeMinusOne & 0x03);
            payload.add(lengthSizeMinusOne);
            // The count must fit in five bits, so up to 31 sets pass and 32 throws. The count is
            // then written as one byte.
            if (avcConfig.sequenceParameterSets.size() > 0x1F)
                throw new Exception("numOfSequenceParameterSets in AVCDecoderConfigurationRecord cannot be greater than 0x1F (i.e. 31)");
            payload.add((byte) avcConfig.sequenceParameterSets.size());
            for (List<Byte> parameterSet : avcConfig.sequenceParameterSets) {
                // Each set is prefixed by its length cast to short, so a set must stay under 65536
                // bytes for the prefix to hold its size.
                utility.writeBytes(payload, utility.bigEndianBytes((short) parameterSet.size()));
                for (Byte value : parameterSet)
                    payload.add(value);
            }
            // The picture set count takes a full byte, so up to 255 sets pass and 256 throws.
            if (avcConfig.pictureParameterSets.size() > 0xFF)
                throw new Exception("numOfPictureParameterSets in AVCDecoderConfigurationRecord cannot be greater than 0xFF (i.e. 255)");
            payload.add((byte) avcConfig.pictureParameterSets.size());
            for (List<Byte> parameterSet : avcConfig.pictureParameterSets) {
                utility.writeBytes(payload, utility.bigEndianBytes((short) parameterSet.size()));
                for (Byte value : parameterSet)
                    payload.add(value);
            }
        } catch (Throwable thrown) {
            // The caught throwable, checked or not, reaches callers of computeSize and writeTo as
            // it is, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
