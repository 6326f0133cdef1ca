/*
 * Builds media boxes as a tree and streams them out. A box's bytes are its size and four-byte
 * type, then payload, each list in payloadLists, the contents of each file and each child box, in
 * that order. Subclasses override clearPayload to refill payload from their fields. computeSize
 * and writeTo both call it first, so the payload matches the current fields. writeTo sizes the box
 * before writing, and children are sized and written recursively.
 */
package net.solrovan.android.mp4;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import net.solrovan.android.utility;

/**
 * Base class for a box in a MP4 file
 *   Each box consists of a header (size and type), and data.
 */
public class Box  {
    int size;
    public byte[] type;
    public ArrayList<File> files=new ArrayList<File>();
    public List<Byte> payload = new ArrayList<Byte>();
    public List<List<Byte>> payloadLists=new ArrayList<List<Byte>>();
    public List<Box> children=new ArrayList<Box>();
    public Box(){

    }
    public Box(String boxType) throws Exception {
        setType(boxType);
    }
    public void setType(String boxType) throws Exception {
        if (boxType.length()!=4)
            throw new Exception("The MP4 container box type must have exactly 4 character.  The current one is: " + boxType);
        type = boxType.getBytes();
    }
    /**
     * The header counts utility.byteCount of the size field plus the type bytes. File lengths and
     * child sizes are added without reading any data, so this must visit the same parts that
     * writeTo writes, in the same amounts.
     */
    public final int computeSize(){
        int size = utility.byteCount(this.size) + type.length;
        clearPayload();
        size += payload.size();
        for (List<Byte> p : payloadLists)
        {
            size += p.size();
        }
        for (File file:files) {
            size += file.length();
        }
        for (Box box : children) {
            size += box.computeSize();
        }

        return size;
    }



    public void clearPayload() {
        payload.clear();
    }
    public void writeTo(BufferedOutputStream bufferedOutputStream) throws Exception {
        clearPayload();
        if (type==null)
            throw new Exception("Type has not been assigned.");
        // The stored size is recomputed on every write, so a box changed after an earlier write
        // still gets a matching header.
        size=computeSize();
        bufferedOutputStream.write(utility.bigEndianBytes(size));
        bufferedOutputStream.write(type);
        if (payload.size()>0)
            utility.writeBytes(bufferedOutputStream, payload);
        for (List<Byte> p:payloadLists)
        {
            utility.writeBytes(bufferedOutputStream,p);
        }
        for (File source : files) {
            BufferedInputStream input = new BufferedInputStream(new FileInputStream(source));
            byte[] b = new byte[4096];
            int bytesRead = 0,
                    totalBytesRead = 0;
            // The copy ends only when read returns -1. Only positive counts are written and added
            // to the total. The input is closed also when a read or write throws.
            try {
                do {
                    bytesRead = input.read(b);
                    if (bytesRead > 0) {
                        bufferedOutputStream.write(b, 0, bytesRead);
                        totalBytesRead += bytesRead;
                    }
                } while (bytesRead >= 0);
            } finally {
                input.close();
            }
            // If a file's length changed between sizing and copying, the header no longer matches
            // the data written, so this throws.
            if (source.length()!=totalBytesRead)
                throw new Exception("File length is not equal to the data length");
        }
        for (Box box : children)
        {
            box.writeTo(bufferedOutputStream);
        }
    }

}
