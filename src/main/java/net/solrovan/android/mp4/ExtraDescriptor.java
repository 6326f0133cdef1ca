/*
 * Base for extra descriptors; each subclass passes its own tag byte up.
 */
package net.solrovan.android.mp4;

/**
 * Any further descriptor nested in a DecoderConfigDescriptor.
 */
public abstract class ExtraDescriptor extends BaseDescriptor {
    public ExtraDescriptor(byte tag) {
        super(tag);
    }
}
