/*
 * Encodes and decodes one wire packet: a 20-byte header, an optional protobuf body that may be
 * encrypted and then compressed, and a 16-byte MD5 over header and body. encode runs
 * serializeBody, buildHeader and the hash; decode runs readHeader and then parseBody. header.flags
 * is shared state: serializeBody overwrites it with the steps it applied, and parseBody obeys the
 * received value.
 */
package com.obnolio.imsdk.im.packet;

import com.obnolio.imsdk.util.AesCipher;
import com.obnolio.imsdk.util.AppPreferences;
import com.obnolio.imsdk.util.CompressUtil;
import com.obnolio.imsdk.util.HashUtil;
import com.obnolio.imsdk.util.TokenUtil;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.util.ReferenceCountUtil;

/**
 * 数据报文格式
 * +----------------+-----------+-----------+--------------+---------------+--------------+--------------+--------------+
 * |   SOF(2)       |   V(1)    |  FLAGS(1) |   APPID(4)    |   OPCODE(2)  |   PLATFORM(1) |  TOKEN (4)    |  EXTRA(5)     |
 * +----------------+-----------+-----------+--------------+---------------+--------------+--------------+--------------+
 * /                                              BODY                                                                    |
 * +----------------+-----------+-----------+--------------+---------------+--------------+--------------+--------------+
 * |                                          HASH(16)                                                                    |
 * +----------------+-----------+-----------+--------------+---------------+--------------+--------------+--------------+
 *
 *  SOF:两个字节，自定义值
 *  v:版本号
 *  flags: 标志，0x10表示加密，0x01表示压缩
 *  APPID:应用id
 *  opcode 包的命令码
 *  token 4个字节
 *  platform:终端平台标志：1代表android
 *  ext:预留字段5byte
 *  BODY: 包体 (protobuf)
 *  HASH :数据校验
 */
public class Packet {

    //数据包报文头
    public Header2 header = new Header2();
    //数据包报文体
    public Packet.Messages body = new Messages();
    //内存分配器
    final public static ByteBufAllocator allocator = new UnpooledByteBufAllocator(false);

    public ByteBuf encode() {

        int bodyLen = 0;
        ByteBuf bodyBuf = null;
        // The body goes first because serializeBody rewrites header.flags, which buildHeader then
        // writes.
        if (null != this.body) {
            //序列化消息体
            bodyBuf = serializeBody();
            bodyLen = bodyBuf == null ? 0 : bodyBuf.capacity();
        }

        int headerLen = 0;
        ByteBuf headerBuf = null;
        if (null != this.header) {
            headerBuf = buildHeader(bodyLen);
            headerLen = headerBuf.capacity();
        }

        // The buffer is sized exactly: a 30-byte body gives 30 + 20 + 16 = 66 bytes, and setting
        // the max capacity to that stops growth.
        int pktLen = bodyLen + headerLen + 16;
        final ByteBuf wBuf = allocator.buffer(pktLen, pktLen);

        //计算校验码
        ByteBuf sign = HashUtil.md5(headerBuf, bodyBuf);

        // Each part is released right after it is copied in, so only the returned buffer remains
        // live.
        wBuf.writeBytes(headerBuf);
        headerBuf.release();

        if (null != bodyBuf) {
            wBuf.writeBytes(bodyBuf);
            bodyBuf.release();
        }
        wBuf.writeBytes(sign);
        sign.release();
        return wBuf;
    }


    public ByteBuf buildHeader(int bodyLen) {
        int appId = AppPreferences.getInstance().getAppId();
        // 2+1+1+4+2+1+4+5 bytes fill the 20-byte buffer exactly. The 4-byte slot holds the stored
        // app id, which readHeader reads back into sessionId.
        return allocator.buffer(20, 20)
                .writeShort(this.header.magic)
                .writeByte(this.header.version)
                .writeByte(this.header.flags)
                .writeInt(appId)
                .writeShort(this.header.opcode)
                .writeByte(this.header.platform)
                .writeInt(this.header.token)
                .writeZero(5);
    }

    public ByteBuf compress(ByteBuf srcBuf) {
        ByteBuf ret = null;
        do {
            if (null == srcBuf) {
                break;
            }
            // array() works because the allocator makes non-direct buffers. Buffers here are
            // allocated at exact size, so the array holds only the content.
            byte[] arrayBytes = srcBuf.array();
            byte[] dstBytes = CompressUtil.compress(arrayBytes);
            int dstLen = dstBytes == null ? 0 : dstBytes.length;
            if (null == dstBytes) {
                break;
            }

            ret = allocator.buffer(dstLen, dstLen);
            ret.writeBytes(dstBytes);

        } while (false);
        return ret;
    }

    /**
     * 解码二进制流
     *
     * @param resByteBuf 消息
     * @param clazz      消息体
     */
    public void decode(ByteBuf resByteBuf, Class clazz) {
        // 1 解析出消息报文头
        readHeader(resByteBuf);
        //2 解析消息体
        parseBody(resByteBuf, clazz);
        // The caller's buffer is released here and must not be used after decode.
        ReferenceCountUtil.release(resByteBuf);
    }

    /**
     * 序列化消息体
     * 1：protobuf编码
     * 2：是否加密
     * 3：是否压缩
     */
    public ByteBuf serializeBody() {
        ByteBuf dstByteBuf = null;
        do {
            // Without a request there is no body, and header.flags keeps its value.
            if (this.body.request == null) {
                break;
            }
            int srcProtoLen = this.body.request == null ? 0 : this.body.request.getSerializedSize();
            byte protoFlags = 0x00;
            dstByteBuf = this.body.request == null ? null : allocator.buffer(srcProtoLen, srcProtoLen).writeBytes(this.body.request.toByteArray());

            // Only bits the header requests are acted on; protoFlags records what was actually
            // done so the receiver can undo it.
            if ((this.header.flags & 0x10) > 0) {
                byte[] values = AesCipher.getInstance().encrypt(dstByteBuf.array());
                dstByteBuf = allocator.buffer(values.length, values.length).writeBytes(values);
                protoFlags |= 0x10;
            }

            //超过12字节才压缩
            if ((this.header.flags & 0x01) > 0 && dstByteBuf.capacity() > 12) {
                // Example: with the default flags 0x11, an encrypted payload of 12 bytes or fewer
                // is not compressed, and the header goes out with flags 0x10.
                dstByteBuf = compress(dstByteBuf);
                protoFlags |= 0x01;
            }

            this.header.flags = protoFlags;
        } while (false);

        return dstByteBuf;
    }


    public void readHeader(ByteBuf resByteBuf) {
        if (null != resByteBuf) {
            // Reads the 20-byte layout buildHeader writes, leaving the reader index at the body;
            // the 5 extra bytes are skipped.
            header.magic = resByteBuf.readShort();
            header.version = resByteBuf.readByte();
            header.flags = resByteBuf.readByte();
            header.sessionId = resByteBuf.readInt();
            header.opcode = resByteBuf.readShort();
            header.platform = resByteBuf.readByte();
            header.token = resByteBuf.readInt();
            resByteBuf.readBytes(5);
        }
    }

    public void parseBody(ByteBuf resByteBuf, Class clazz) {
        do {
            if (resByteBuf == null) {
                break;
            }
            try {
                Wire wire = new Wire();
                byte[] buf = null;
                byte[] oribuf = null;
                // The length comes from capacity, so the buffer must be sized to the packet. For a
                // 66-byte packet the body is 30 bytes, read from the current index, with the hash
                // excluded.
                int bodyLen = resByteBuf.capacity() - 16 - 20;
                // Buffers under 36 bytes give no body and leave response unchanged.
                if (bodyLen < 0) {
                    break;
                }
                ByteBuf bodyBuf = resByteBuf.copy(resByteBuf.readerIndex(), bodyLen);
                if (null == bodyBuf) {
                    break;
                }
                buf = bodyBuf.array();
                bodyBuf.release();
                if (buf == null) {
                    break;
                }

                if ((this.header.flags & 0x01) > 0) {
                    oribuf = CompressUtil.decompress(buf);
                    buf = oribuf;
                }

                if ((this.header.flags & 0x10) > 0) {
                    buf = AesCipher.getInstance().decrypt(buf);
                }
                // Any failure in decompressing, decrypting or parsing is printed and leaves
                // response as it was.
                this.body.response = wire.parseFrom(buf, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);
    }


    public static class Header2 {
        public short magic = 0X5A5A;
        public byte version = 0X01;
        /**
         * Both the encryption (0x10) and compression (0x01) bits are requested by default.
         */
        public byte flags = 0X11;
        public short opcode;
        public int sessionId;
        public byte platform = 0X01;
        public int token = TokenUtil.generate();
        public int[] extras = new int[5];
    }

    public static class Messages {
        /**
         * encode serializes request; decode fills in response.
         */
        public Message request;
        public Message response;
    }
}
