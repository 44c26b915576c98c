package com.obnolio.imsdk.im.net;

import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * Partner of FrameEncoder: strips the length field and hands on one packet per frame
 */
public class FrameDecoder extends LengthFieldBasedFrameDecoder {

    public FrameDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength,
                        int lengthAdjustment, int initialBytesToStrip) {
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip);
    }
}
