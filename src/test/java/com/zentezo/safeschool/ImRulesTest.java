/*
 * Checks the IM protocol from both ends, and the chat store's message ids and send states. The
 * helpers build what the server would send: frame() lays out a length prefix, a 20-byte header,
 * the body and an MD5 over header plus body, while aes() and zlib() reproduce the optional body
 * encoding. With these, tests feed frames to the client's pipeline on an EmbeddedChannel or push
 * them through the test server's raw sender. The chat-store test drives ChatManager directly and
 * reads back through reloadChats, so its checks see what the database holds.
 */
package com.zentezo.safeschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obnolio.imsdk.im.net.ClientInitializer;
import com.obnolio.imsdk.im.packet.Packet;
import com.obnolio.imsdk.im.proto.IMMessage;
import com.obnolio.imsdk.im.proto.IMPushMsgRes;
import com.obnolio.imsdk.im.proto.IMSendMsgReq;
import com.obnolio.imsdk.util.AppPreferences;
import com.zentezo.safeschool.manager.ChatManager;
import com.zentezo.safeschool.model.CMessage;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

/** The IM protocol's rules (frames, MD5, AES and zlib flags, dropped frames) and the chat store's ids and states. */
@RunWith(AppRunner.class)
public class ImRulesTest {

	private static final String APP_KEY = "YOUR_IM_APP_KEY";

	private static byte[] md5(byte[] data) throws Exception {
		return MessageDigest.getInstance("MD5").digest(data);
	}

	private static byte[] aes(int mode, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key is the MD5 of the app key's UTF-8 bytes, so it is always 16 bytes long, which
		// makes this AES-128 in ECB mode with PKCS5 padding.
		c.init(mode, new SecretKeySpec(md5(APP_KEY.getBytes("UTF-8")), "AES"));
		return c.doFinal(data);
	}

	private static byte[] zlib(byte[] data, boolean compress) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		if (compress) {
			Deflater d = new Deflater();
			d.setInput(data);
			d.finish();
			// Each deflate pass yields at most 1024 bytes, so output is drained in pieces until
			// finish() has been honoured and nothing is left.
			while (!d.finished()) {
				out.write(buf, 0, d.deflate(buf));
			}
		} else {
			Inflater i = new Inflater();
			i.setInput(data);
			// Reads in pieces of up to 1024 bytes until the zlib stream reports its end.
			while (!i.finished()) {
				out.write(buf, 0, i.inflate(buf));
			}
		}
		return out.toByteArray();
	}

	/** A length-prefixed frame from the server: header, body, MD5 (spoilt when badMd5). */
	private static byte[] frame(int opcode, int flags, byte[] body, boolean badMd5) throws Exception {
		// For a 10-byte body the length field is 20 + 10 + 16 = 46 and the buffer 50 bytes; the
		// header is 2+1+1+4+2+1+4+5 = 20 bytes, with the flags fourth and the opcode at header
		// offset 8.
		ByteBuffer b = ByteBuffer.allocate(4 + 20 + body.length + 16);
		b.putInt(20 + body.length + 16).putShort((short) 0x5A5A).put((byte) 1).put((byte) flags).putInt(1)
				.putShort((short) opcode).put((byte) 1).putInt(7).put(new byte[5]).put(body);
		// The digest covers bytes 4 to 24 + body length, that is header and body but not the
		// length prefix.
		byte[] sign = md5(Arrays.copyOfRange(b.array(), 4, 24 + body.length));
		// Flipping the lowest bit of the first digest byte is enough to spoil the signature.
		sign[0] ^= badMd5 ? 1 : 0;
		return b.put(sign).array();
	}

	private static byte[] push(long msgId, String text) {
		return new IMPushMsgRes.Builder().msg(new IMMessage.Builder().msgId(msgId).senderId(20001L).contentType(1)
				.content(text).createTime(System.currentTimeMillis()).build()).build().toByteArray();
	}

	@Test
	public void clientPacketsCarryHeaderAesZlibBodyAndMd5() throws Exception {
		AppPreferences.getInstance().setAppId(1);
		AppPreferences.getInstance().setAppKey(APP_KEY);
		IMSendMsgReq req = new IMSendMsgReq.Builder().clientMsgId(5L).receiverIds(Collections.singletonList(20001L))
				.contentType(1).content("你好").build();
		Packet packet = new Packet();
		packet.header.opcode = 0x2101;
		packet.body.request = req;
		// The encoded packet starts straight at the header, with no length prefix, so the body
		// runs from offset 20 to the last 16 bytes, which hold the MD5.
		ByteBuf encoded = packet.encode();
		byte[] b = new byte[encoded.readableBytes()];
		encoded.readBytes(b);
		ByteBuffer h = ByteBuffer.wrap(b);
		assertEquals(0x5A5A, h.getShort());
		assertEquals(1, h.get());
		// Flags 0x11 mean the body was AES-encrypted and then zlib-compressed, so reading it back
		// inflates first and decrypts second.
		assertEquals(0x11, h.get());
		assertEquals(1, h.getInt());
		assertEquals(0x2101, h.getShort());
		assertEquals(1, h.get());
		assertArrayEquals(md5(Arrays.copyOf(b, b.length - 16)), Arrays.copyOfRange(b, b.length - 16, b.length));
		byte[] body = aes(Cipher.DECRYPT_MODE, zlib(Arrays.copyOfRange(b, 20, b.length - 16), false));
		assertEquals(req, new com.squareup.wire.Wire().parseFrom(body, IMSendMsgReq.class));

		// a heartbeat has no body: 36 bytes, flags left at 0x11
		Packet heartbeat = new Packet();
		heartbeat.header.opcode = 0x0101;
		ByteBuf hb = heartbeat.encode();
		assertEquals(36, hb.readableBytes());
		// Offset 3 is the flags byte, after the two-byte magic and one more byte.
		assertEquals(0x11, hb.getByte(3));
	}

	@Test
	public void clientFramesAreSplitByLengthAndShortOrBadMd5OnesDropped() throws Exception {
		final List<Object[]> events = new ArrayList<>();
		// Every event the listener reports is kept as its code and its data.
		EmbeddedChannel channel = new EmbeddedChannel(new ClientInitializer((event, data) -> events.add(new Object[] {event, data})));
		byte[] good = frame(0x2103, 0, push(1, "甲"), false);
		// The good frame is cut at byte 10, inside its header, so the decoder must hold the first
		// piece until the rest arrives.
		channel.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOf(good, 10)));
		channel.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(good, 10, good.length)));
		// A length of 20 leaves no room for a 20-byte header plus a 16-byte MD5 (36 bytes), so
		// this frame is dropped; both buffers go in one write.
		channel.writeInbound(Unpooled.wrappedBuffer(new byte[] {0, 0, 0, 20}), Unpooled.wrappedBuffer(new byte[20]));
		channel.writeInbound(Unpooled.wrappedBuffer(frame(0x2103, 0, push(2, "乙"), true)));
		// Only two events remain: code 1 first, then code 4 carrying the one good frame.
		assertEquals(2, events.size());
		assertEquals(1, events.get(0)[0]);
		assertEquals(4, events.get(1)[0]);
		ByteBuf packet = (ByteBuf) events.get(1)[1];
		// The delivered packet has lost its 4-byte length prefix, hence good.length - 4 and the
		// opcode at offset 8.
		assertEquals(good.length - 4, packet.readableBytes());
		assertEquals(0x2103, packet.getShort(8));
	}

	@Test
	public void appReadsPlainAndAesZlibBodiesAndDropsUnknownOrBrokenFrames() throws Exception {
		Host.login(Host.PARENT);
		// Raw frames can only reach the app once the server sees user 10001 online.
		Host.until(() -> Host.server().im.online(10001));
		// An unknown opcode, an unparseable body and a spoilt MD5: each of these three frames must
		// be dropped without stopping later ones.
		Host.server().im.sendRaw(10001, frame(0x2999, 0, push(11, "未知"), false));
		Host.server().im.sendRaw(10001, frame(0x2103, 0, new byte[] {(byte) 0xFF, 1, 2}, false));
		Host.server().im.sendRaw(10001, frame(0x2103, 0, push(12, "坏签名"), true));
		// The server side encrypts first and compresses second, the reverse of reading, with flags
		// 0x11.
		Host.server().im.sendRaw(10001, frame(0x2103, 0x11, zlib(aes(Cipher.ENCRYPT_MODE, push(13, "加密")), true), false));
		Host.server().im.sendRaw(10001, frame(0x2103, 0, push(14, "明文"), false));
		final ChatManager store = ChatManager.getInstance(GlobalContext.getInstance());
		// Both messages come from sender 20001, so the chat is keyed "20001"; the wait ends at
		// exactly two stored messages.
		Host.until(() -> store.getChat("20001") != null && store.getChat("20001").messageList.size() == 2);
		List<String> texts = new ArrayList<>();
		for (CMessage m : store.getChat("20001").messageList) {
			texts.add(m.content);
		}
		assertEquals(Arrays.asList("加密", "明文"), texts);
	}

	private static CMessage outgoing(String text) {
		CMessage m = new CMessage();
		m.contentType = 1;
		m.content = text;
		m.senderId = 10001;
		m.receiverId = 20001;
		m.createTime = System.currentTimeMillis();
		return m;
	}

	/**
	 * Reloading first makes the match come from the database, not memory; matching is by content
	 * and gives null when absent, so texts in a test must differ.
	 */
	private static CMessage stored(ChatManager store, String text) {
		store.reloadChats();
		for (CMessage m : store.getChat("20001").messageList) {
			if (text.equals(m.content)) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void chatStoreGivesEachMessageItsOwnIdAndKeepsItsSendState() {
		Host.login(Host.PARENT);
		ChatManager store = ChatManager.getInstance(GlobalContext.getInstance());
		// two messages of a new chat go out (sending, 2); the server answers the first (sent, 1)
		CMessage first = outgoing("一");
		CMessage second = outgoing("二");
		// Both go in with the last argument true, and afterwards each has its own clientMsgId.
		store.addMessage(first, false, CMessage.MSG_SEND_STATE_SENDING, true);
		store.addMessage(second, false, CMessage.MSG_SEND_STATE_SENDING, true);
		assertNotEquals(first.clientMsgId, second.clientMsgId);
		// Adding the same object again with SUCCESS and false updates its row instead of adding
		// one, as the two states read back show.
		store.addMessage(first, false, CMessage.MSG_SEND_STATE_SUCCESS, false);
		assertEquals(CMessage.MSG_SEND_STATE_SUCCESS, stored(store, "一").sendState);
		assertEquals(CMessage.MSG_SEND_STATE_SENDING, stored(store, "二").sendState);

		// read back from the database, the second fails, by its id
		CMessage again = stored(store, "二");
		assertEquals(second.clientMsgId, again.clientMsgId);
		// again is a fresh object read from the database, so the update finds the row only through
		// the clientMsgId it carries.
		store.addMessage(again, false, CMessage.MSG_SEND_STATE_FAIL, false);
		assertEquals(CMessage.MSG_SEND_STATE_FAIL, stored(store, "二").sendState);
		assertEquals(CMessage.MSG_SEND_STATE_SUCCESS, stored(store, "一").sendState);

		// deleting the first leaves the second
		CMessage one = stored(store, "一");
		store.deleteMessage(store.getChat("20001"), one);
		store.reloadChats();
		assertEquals(1, store.getChat("20001").messageList.size());
		assertEquals("二", store.getChat("20001").messageList.get(0).content);
		assertTrue(store.getChat("20001").messageList.get(0).sendState == CMessage.MSG_SEND_STATE_FAIL);
	}
}
