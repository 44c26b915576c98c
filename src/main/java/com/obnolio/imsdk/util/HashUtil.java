package com.obnolio.imsdk.util;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.security.MessageDigest;

/**
 * MD5 of the readable bytes of the given buffers, joined. Reader indexes are left as they are.
 */
public class HashUtil {

    public static ByteBuf md5(ByteBuf buf) {
        return md5(buf, null);
    }

    public static ByteBuf md5(ByteBuf header, ByteBuf body) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            for (ByteBuf buf : new ByteBuf[]{header, body}) {
                if (buf != null) {
                    digest.update(buf.nioBuffer());
                }
            }
            return Unpooled.wrappedBuffer(digest.digest());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
