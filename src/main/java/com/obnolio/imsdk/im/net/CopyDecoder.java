/*
 * Replaces each inbound frame with a fresh unpooled heap copy, so later handlers keep the data
 * after the decoder base class releases the original.
 */
package com.obnolio.imsdk.im.net;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

/**
 * get_byteBuf_from_source --> copyDecoder -->copy_byteBuf --> release_source_byteBuf
 */
public class CopyDecoder extends MessageToMessageDecoder {

    protected void copy(ChannelHandlerContext ctx, ByteBuf byteBuf, List<Object> out) {
        // writeBytes copies only the readable bytes and advances the source's reader index;
        // capacity only sizes the new buffer.
        final ByteBuf dup = Unpooled.buffer(byteBuf.capacity());
        dup.writeBytes(byteBuf);
        out.add(dup);
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, Object msg, List out) {
        copy(ctx, (ByteBuf) msg, out);
    }
}
