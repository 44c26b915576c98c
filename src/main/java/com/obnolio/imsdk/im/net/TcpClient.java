/*
 * Runs one TCP connection on a background thread. connect starts run, which bootstraps a Netty
 * channel with ClientInitializer, blocks until the channel closes and then shuts the event loop
 * down. Pipeline events arrive through onEvent and are reposted to an Android Handler, so they are
 * handled on that Handler's thread rather than Netty's. The connection thread writes channel and
 * group, and send, isConnected and disconnect read them from other threads.
 */
package com.obnolio.imsdk.im.net;

import android.os.Handler;
import android.os.Message;

import com.zentezo.safeschool.utils.Logger;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public class TcpClient implements EventListener, Runnable {
    final public ByteBufAllocator allocator = new UnpooledByteBufAllocator(false);
    public Channel channel;

    private EventLoopGroup group;
    private Handler handler;

    private Thread thread;

    public TcpClient(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onEvent(int event, Object data) {
        Message msg = Message.obtain();
        msg.what = event;
        msg.obj = data;
        // Event 3 comes from run's finally block after a connection attempt ends and is delivered
        // 5000 ms later; all other events are posted at once.
        if (event == 3) {
            handler.sendMessageDelayed(msg, 5000);
        } else {
            handler.sendMessage(msg);
        }
    }

    public void send(ByteBuf wBuf) {
        Logger.logInfoWithTag("IMDCC", "sendData");
        // channel is set only after a connect succeeds, so writes made before then are dropped
        // silently.
        if (null != channel) {
            try {
                channel.writeAndFlush(wBuf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public boolean isConnected() {
        return null != channel && channel.isActive();
    }

    public void connect() {
        Logger.logInfoWithTag("IMDCC", "connectSocket " + Thread.currentThread().getName());
        Logger.logInfoWithTag("IMDCC", "mThread" + thread);
        if (thread != null) {
            Logger.logInfoWithTag("IMDCC", "mThread.isAlive()=" + thread.isAlive());
        }
        // A live thread is kept, so the start below throws IllegalThreadStateException and the
        // catch only logs it. A finished thread can't be restarted, so a new one is made.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this);
        }
        try {
            thread.start();
        } catch (Exception e) {
            Logger.logError("IMDCC", "thread is aleady started.");
            if (channel != null) {
                Logger.logError("IMDCC", "thread is aleady started channel.isActive() =" + channel.isActive() + ", channel.isOpen()=" + channel.isOpen());
            } else {
                Logger.logError("IMDCC", "thread is aleady started channel =" + channel);
            }

        }
    }

    /**
     * Acts only when run has created a group that isn't shut down. Shutting it down closes the
     * channel on that loop, which ends the wait in run, and its finally block then reports event
     * 3.
     */
    public void disconnect() {
        if (null != group && !group.isShutdown()) {
            Logger.logInfoWithTag("IMDCC", "disConnectSocket");
            group.shutdownGracefully();
        }
    }

    @Override
    public void run() {
        group = new NioEventLoopGroup();
        // An already active channel is left alone: no new connection is made and no event 3 is
        // raised.
        if (channel != null && channel.isActive()) {
            Logger.logInfoWithTag("IMDCC", "channel is active");
        } else {
            try {

                Bootstrap b = new Bootstrap();
                b.group(group).channel(NioSocketChannel.class)
                        .handler(new ClientInitializer(this));
                b.option(ChannelOption.SO_KEEPALIVE, true);
                // A connect attempt that takes longer than 15 seconds fails and lands in the
                // generic catch below.
                b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 15 * 1000);
                String host = "chat-gateway.example";
                int port = 1102;
                Logger.logInfoWithTag("IMDCC", "connect address -- " + host + ":" + port);
                // sync blocks this thread until the connect succeeds or fails; closeFuture().sync
                // below keeps it blocked for the channel's whole life.
                ChannelFuture f = b.connect(host, port).sync();
                channel = f.channel();
                channel.closeFuture().sync();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger.logInfoWithTag("IMDCC", "connect interrupt exception.");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logInfoWithTag("IMDCC", "connect exception.");
            } finally {
                // Runs after success, failure or interrupt alike, so every ended attempt frees the
                // loop threads and reports event 3.
                group.shutdownGracefully();
                onEvent(3, null);
                Logger.logInfoWithTag("IMDCC", "net client is shutdown");
            }
        }
    }
}
