/*
 * Mirrors CopyDecoder for writes: each outbound buffer is swapped for an unpooled heap copy before
 * it reaches the length prepender.
 */
package com.obnolio.imsdk.im.net;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

public class CopyEncoder extends MessageToMessageEncoder {

    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, List out) {

        // The cast expects every outbound message to be a ByteBuf.
        copy(ctx, (ByteBuf) msg, out);
    }

    protected void copy(ChannelHandlerContext ctx, ByteBuf byteBuf, List<Object> out) {
        final ByteBuf dup = Unpooled.buffer(byteBuf.capacity());
        dup.writeBytes(byteBuf);
        out.add(dup);
    }
}
