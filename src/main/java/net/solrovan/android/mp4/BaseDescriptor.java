package net.solrovan.android.mp4;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base Descriptor Class
 */
public abstract class BaseDescriptor {
    public byte tag;
    protected List<Byte> payload = new ArrayList<Byte>();
    public BaseDescriptor(byte _tag){
        tag=_tag;
    }
    public void clearPayload(){
        payload.clear();
    }
    /**
     * The layout is tag, variable-length size, then payload. clearPayload runs first because
     * subclasses rebuild payload there.
     */
    public List<Byte> toBytes(){
        List<Byte> b = new ArrayList<Byte>();
        clearPayload();
        b.add(tag);
        List<Byte> lb = new ArrayList<Byte>();
        int size = payload.size();
        // The size is split into 7-bit groups, lowest first. Every group except the last one
        // written gets 0x80. Example: 200 gives [0x48, 0x01], then [0x48, 0x81], written as 0x81
        // 0x48. An empty payload writes one size byte, 0.
        do {
            lb.add((byte) (size & 0x7F));
            size = size >> 7;
        } while (size > 0);
        for (int i = 1; i < lb.size(); i++) {
            lb.set(i,(byte) (lb.get(i)|(byte)0x80));
        }
        Collections.reverse(lb);
        b.addAll(lb);
        b.addAll(payload);
        return b;
    }
}
