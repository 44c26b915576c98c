/*
 * Builds each new connection's pipeline. Inbound bytes are split into length-prefixed frames,
 * copied, watched for idleness and handed to TcpClientHandler. Outbound buffers are copied and
 * then given a 4-byte length prefix.
 */
package com.obnolio.imsdk.im.net;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

public class ClientInitializer extends ChannelInitializer {

    private EventListener listener;

    public ClientInitializer(EventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initChannel(Channel ch) {
        ChannelPipeline pipeline = ch.pipeline();
        //长度+消息 编码器
        pipeline.addLast("frameEncoder", new FrameEncoder(4));
        //长度+消息 解码器
        pipeline.addLast("frameDecoder", new FrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4));
        // Outbound writes pass handlers from the tail backwards, so CopyEncoder copies a buffer
        // before frameEncoder adds its length.
        pipeline.addLast(new CopyEncoder());
        pipeline.addLast(new CopyDecoder());
        //心跳检测
        pipeline.addLast("idleStateHandler", new IdleStateHandler(40, 10, 60, TimeUnit.SECONDS));
        //处理来自服务端的响应信息
        pipeline.addLast("handler", new TcpClientHandler(listener));
    }
}
