/*
 * Fills an "hdlr" box with the pre-defined int, the handler type, three reserved ints and the name
 * followed by a zero byte.
 */
package net.solrovan.android.mp4;

import net.solrovan.android.utility;

/**
 * Fullbox whose version is 0.
 */
public class HandlerBox extends FullBox {
        int  handlerType;
        public int preDefined=0;
        int[] reserved = {0, 0 ,0};
        public String name;
    public HandlerBox() throws Exception {
        super("hdlr");
        this.version=0;
        this.flags = new byte[]{0, 0, 0};
        this.name = "Acme Video Media Handler";
    }

    public void setHandlerType(String handlerType) throws Exception {
        if (handlerType.length()!=4)
            throw new Exception("The handler type must have exactly 4 character.  The current one is: " + handlerType);
        // utility.bytesToInt packs the four type bytes into one int, and clearPayload writes that
        // int back out. Until this is called, the type is 0.
        this.handlerType = utility.bytesToInt(handlerType.getBytes());
    }
    @Override
    public void clearPayload(){
        super.clearPayload();
        utility.writeBytes(payload, utility.bigEndianBytes(preDefined));
        utility.writeBytes(payload, utility.bigEndianBytes(handlerType));
        for (int r:reserved){
            utility.writeBytes(payload, utility.bigEndianBytes(r));
        }
        // The added '\0' ends the name, so a name of n one-byte characters takes n + 1 bytes.
        utility.writeBytes(payload,(this.name+'\0').getBytes());

    }
}
