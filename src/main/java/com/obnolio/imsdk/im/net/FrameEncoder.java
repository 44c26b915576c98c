/*
 * Prepends a length field of the given byte count to each outgoing buffer; encode only delegates
 * to LengthFieldPrepender, so ClientInitializer's 4 puts a 4-byte length before every packet.
 */
package com.obnolio.imsdk.im.net;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldPrepender;

import java.util.List;

public class FrameEncoder extends LengthFieldPrepender {


    public FrameEncoder(int lengthFieldLength) {
        super(lengthFieldLength);
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws Exception {
        super.encode(ctx, msg, out);
    }
}
