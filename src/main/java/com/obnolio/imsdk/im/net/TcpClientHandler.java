/*
 * Last inbound handler. It turns connection changes, verified frames, exceptions and read idleness
 * into listener events, and answers write idleness with a heartbeat. It uses event 1 for active, 2
 * for inactive, 4 for a frame, 5 for an exception and 7 for read idle.
 */
package com.obnolio.imsdk.im.net;

import com.obnolio.imsdk.im.packet.Packet;
import com.obnolio.imsdk.im.protocol.Opcode;
import com.obnolio.imsdk.util.HashUtil;
import com.zentezo.safeschool.utils.Logger;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

public class TcpClientHandler extends SimpleChannelInboundHandler<Object> {

    private EventListener listener;

    public TcpClientHandler(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Triggered after 10 seconds without writes. The Packet has no request body, so encode yields
     * 36 bytes: a 20-byte header plus the 16-byte hash.
     */
    private void sendHeartbeat(ChannelHandlerContext ctx) throws InterruptedException {
        //建立心跳消息
        final Packet request = new Packet();
        request.header.opcode = (short) Opcode.GATEWAY_REQ_HEARTBEAT.getCode();
        ctx.writeAndFlush(request.encode());
    }

    /**
     * Checks that the last 16 bytes are the MD5 of everything before them. For a 50-byte frame,
     * bytes 0 to 33 are hashed and compared with bytes 34 to 49. The absolute indexes work because
     * CopyDecoder's buffer starts at index 0.
     */
    private boolean verifySign(ByteBuf buf) {
        boolean ret = false;
        do {
            if (null == buf) {
                break;
            }
            int signIndex = buf.readableBytes() - 16;
            ByteBuf readBuf = buf.slice(0, signIndex).copy();
            ByteBuf writeBuf = buf.slice(signIndex, 16).copy();
            if (!writeBuf.equals(HashUtil.md5(readBuf))) {
                break;
            }
            ret = true;
        } while (false);
        return ret;
    }

    @Override
    public void channelActive(final ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        Logger.logInfoWithTag("IMDCC", "*channelActive");
        listener.onEvent(1, null);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Logger.logInfoWithTag("IMDCC", "*channelInactive");
        listener.onEvent(2, null);
    }


    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
        ByteBuf buf = (ByteBuf) msg;
        //头部20+校验码16
        if (buf.readableBytes() < 36) {
            Logger.logInfoWithTag("IMDCC", "package length is not valid.");
            return;
        }
        if (!verifySign(buf)) {
            Logger.logInfoWithTag("IMDCC", "package sign is not valid.");
            return;
        }
        // SimpleChannelInboundHandler releases msg after this method returns, so the listener gets
        // its own copy.
        final ByteBuf dup = Unpooled.buffer(buf.capacity());
        dup.writeBytes(buf);
        listener.onEvent(4, dup);
    }


    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        // Closing also fires channelInactive, so the listener sees event 2 as well as event 5.
        ctx.close();
        listener.onEvent(5, null);
        Logger.logInfoWithTag("IMDCC", "TcpClientHandler exceptionCaught");
    }

    @Override
    public void userEventTriggered(final ChannelHandlerContext ctx, Object evt) throws Exception {

        if (evt instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) evt;
            // Fires after nothing has been read for 40 seconds. All-idle events at 60 seconds pass
            // to super without any action here.
            if (event.state().equals(IdleState.READER_IDLE)) {
                listener.onEvent(7, null);
            } else if (event.state().equals(IdleState.WRITER_IDLE)) {
                sendHeartbeat(ctx);
            }
        }
        super.userEventTriggered(ctx, evt);
    }

}
