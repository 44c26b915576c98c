/*
 * Test-side IM client: another user's phone, talking to the IM stand-in (ImServer) in its frames. It logs in as
 * the user, sends messages, receives the messages pushed or pulled for the user (and acks them), and sees
 * whether it was kicked out.
 */
package standin;

import com.obnolio.imsdk.im.proto.IMLoginReq;
import com.obnolio.imsdk.im.proto.IMLoginRes;
import com.obnolio.imsdk.im.proto.IMMessage;
import com.obnolio.imsdk.im.proto.IMMsgReceivedReq;
import com.obnolio.imsdk.im.proto.IMPullMsgReq;
import com.obnolio.imsdk.im.proto.IMPullMsgRes;
import com.obnolio.imsdk.im.proto.IMPushMsgRes;
import com.obnolio.imsdk.im.proto.IMSendMsgReq;
import com.obnolio.imsdk.im.proto.IMSendMsgRes;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ImPeer implements Closeable {

	/** A message as the peer received it, or the server's answer to one it sent (msgId, createTime). */
	public static class Msg {
		public long msgId, senderId, createTime;
		public int contentType;
		public String content;
	}

	public final long userId;
	private final Socket socket;
	private final BlockingQueue<Msg> received = new LinkedBlockingQueue<>();
	private final BlockingQueue<ImServer.Packet> replies = new LinkedBlockingQueue<>();
	private volatile boolean kicked;
	private long lastClientMsgId;

	/** Connects and logs in as the user, then pulls what was kept for the user. */
	public ImPeer(long userId) throws IOException {
		this.userId = userId;
		socket = new Socket(ImServer.HOST, ImServer.PORT);
		Thread t = new Thread(this::read, "im-peer-" + userId);
		t.setDaemon(true);
		t.start();
		send(ImServer.LOGIN, new IMLoginReq.Builder().userId(userId).deviceId("peer").sdkVersion("1.0").platform(1)
				.phoneModel("peer").build());
		IMLoginRes res = parse(reply(ImServer.LOGIN_REPLY), IMLoginRes.class);
		if (res.error.code != 0) {
			throw new IOException("login refused: " + res.error.msg);
		}
		send(ImServer.PULL, new IMPullMsgReq.Builder().count(20).build());
	}

	/** Sends a message (content type 1 text, 2 image JSON, 4 voice JSON); returns the server's id and time. */
	public Msg send(long receiverId, int contentType, String content) throws IOException {
		long clientMsgId = ++lastClientMsgId;
		send(ImServer.SEND, new IMSendMsgReq.Builder().clientMsgId(clientMsgId)
				.receiverIds(Collections.singletonList(receiverId)).contentType(contentType).content(content).build());
		IMSendMsgRes res = parse(reply(ImServer.SEND_REPLY), IMSendMsgRes.class);
		if (res.error.code != 0 || res.clientMsgId != clientMsgId) {
			throw new IOException("send failed: " + res.error.msg);
		}
		Msg m = new Msg();
		m.msgId = res.msgId;
		m.createTime = res.createTime;
		m.senderId = userId;
		m.contentType = contentType;
		m.content = content;
		return m;
	}

	/** The next message that reached this user, or null if none is waiting. */
	public Msg next() {
		return received.poll();
	}

	/** Whether the server kicked this user out. */
	public boolean kicked() {
		return kicked;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	private void send(int opcode, com.squareup.wire.Message body) throws IOException {
		synchronized (socket) {
			socket.getOutputStream().write(ImServer.frame(opcode, body.toByteArray()));
		}
	}

	private ImServer.Packet reply(int opcode) throws IOException {
		try {
			for (ImServer.Packet p; (p = replies.poll(10, TimeUnit.SECONDS)) != null; ) {
				if (p.opcode == opcode) {
					return p;
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		throw new IOException("no reply " + Integer.toHexString(opcode));
	}

	private static <T extends com.squareup.wire.Message> T parse(ImServer.Packet p, Class<T> type) throws IOException {
		return new com.squareup.wire.Wire().parseFrom(p.body, type);
	}

	private void read() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				ImServer.Packet p = ImServer.read(in);
				if (p == null) {
					continue;
				}
				if (p.opcode == ImServer.KICK) {
					kicked = true;
				} else if (p.opcode == ImServer.PUSH) {
					take(Collections.singletonList(parse(p, IMPushMsgRes.class).msg));
				} else if (p.opcode == ImServer.PULL_REPLY) {
					take(parse(p, IMPullMsgRes.class).messages);
				} else {
					replies.add(p);
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void take(java.util.List<IMMessage> messages) throws IOException {
		java.util.List<Long> ids = new java.util.ArrayList<>();
		for (IMMessage im : messages) {
			Msg m = new Msg();
			m.msgId = im.msgId;
			m.senderId = im.senderId;
			m.createTime = im.createTime;
			m.contentType = im.contentType;
			m.content = im.content;
			received.add(m);
			ids.add(im.msgId);
		}
		if (!ids.isEmpty()) {
			send(ImServer.ACK, new IMMsgReceivedReq.Builder().msgIds(ids).build());
		}
	}
}
