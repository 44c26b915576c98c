/*
 * Stand-in for the IM server that the app's IM SDK dials (chat-gateway.example:1102), used by the tests and the
 * launcher; ApiServer starts and resets it. Plain TCP, a thread per connection. It speaks the SDK's frames:
 * a 4-byte length, a 20-byte header (0x5A5A, version, flags, appId, opcode, platform, token, 5 zero bytes), the
 * protobuf body (zlib when flags & 0x01, AES/ECB with MD5 of the app's key when flags & 0x10) and the MD5 of
 * header and body; frames that break these rules or carry an unknown opcode are dropped. Its replies are plain
 * protobuf (flags 0x00). It logs in the users of the school's data (a second login of a user kicks the first
 * connection out), answers heartbeats, passes messages from sender to receivers with server ids and times, keeps
 * each message until its receiver acks it (a receiver who is away pulls it after the next login), and pushes
 * notices that other parts ask for (notice()).
 */
package standin;

import com.obnolio.imsdk.im.proto.IMErrorCode;
import com.obnolio.imsdk.im.proto.IMLoginReq;
import com.obnolio.imsdk.im.proto.IMLoginRes;
import com.obnolio.imsdk.im.proto.IMLogoutRes;
import com.obnolio.imsdk.im.proto.IMMessage;
import com.obnolio.imsdk.im.proto.IMMsgReceivedReq;
import com.obnolio.imsdk.im.proto.IMMsgReceivedRes;
import com.obnolio.imsdk.im.proto.IMNoticeMessageRes;
import com.obnolio.imsdk.im.proto.IMPullMsgReq;
import com.obnolio.imsdk.im.proto.IMPullMsgRes;
import com.obnolio.imsdk.im.proto.IMPushMsgRes;
import com.obnolio.imsdk.im.proto.IMSendMsgReq;
import com.obnolio.imsdk.im.proto.IMSendMsgRes;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ImServer {

	public static final String HOST = "chat-gateway.example";
	public static final int PORT = 1102;
	static final int HEARTBEAT = 0x0101, HEARTBEAT_REPLY = 0x0102, KICK = 0x0103, LOGIN = 0x1101, LOGIN_REPLY = 0x1102,
			LOGOUT = 0x1103, LOGOUT_REPLY = 0x1104, SEND = 0x2101, SEND_REPLY = 0x2102, PUSH = 0x2103, PULL = 0x2104,
			PULL_REPLY = 0x2105, ACK = 0x2106, ACK_REPLY = 0x2107, NOTICE = 0x2108;
	/** The key of each app the server knows (appId → appKey): the server's copy of the app's value. */
	private static final Map<Integer, String> APP_KEYS = Collections.singletonMap(1, "YOUR_IM_APP_KEY");

	/** A packet read from a frame: header fields and the plain body. */
	static class Packet {
		int flags, appId, opcode;
		byte[] body;
	}

	/** One client connection; userId is 0 until it logs in. */
	private class Conn {
		final Socket socket;
		long userId;

		Conn(Socket socket) {
			this.socket = socket;
		}

		void send(int opcode, com.squareup.wire.Message body) {
			write(frame(opcode, body == null ? new byte[0] : body.toByteArray()));
		}

		synchronized void write(byte[] bytes) {
			try {
				socket.getOutputStream().write(bytes);
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
				// already closed
			}
		}
	}

	/** A message kept for a receiver until it acks it; pushedOn is the connection it last went out on. */
	private static class Stored {
		IMMessage msg;
		Conn pushedOn;
	}

	private final ApiServer api;
	private final ServerSocket server;
	private final List<Conn> conns = new ArrayList<>();
	private final Map<Long, Conn> online = new HashMap<>();
	private final Map<Long, List<Stored>> inbox = new HashMap<>();
	private long lastMsgId;
	private final List<String> log = new ArrayList<>();

	ImServer(ApiServer api) throws IOException {
		this.api = api;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName(HOST), PORT));
		Thread t = new Thread(this::accept, "im-server");
		t.setDaemon(true);
		t.start();
	}

	/** Drops every connection and forgets users, messages and the log. */
	synchronized void reset() {
		for (Conn c : conns) {
			c.close();
		}
		conns.clear();
		online.clear();
		inbox.clear();
		log.clear();
		lastMsgId = 0;
	}

	/** Pushes a notice (codes 1, 2, 4, 5, 31, 32) to the user; false if the user isn't logged in. */
	public synchronized boolean notice(long userId, int code, String content) {
		Conn c = online.get(userId);
		if (c != null) {
			c.send(NOTICE, new IMNoticeMessageRes.Builder().msgType(code).content(content).build());
		}
		return c != null;
	}

	/** What the server received, in order: "userId opcode" (opcode in hex), "dropped" for a frame it dropped. */
	public synchronized List<String> log() {
		return new ArrayList<>(log);
	}

	/** Sends bytes as they are to the user's connection (tests: frames that break the rules); false if offline. */
	public synchronized boolean sendRaw(long userId, byte[] bytes) {
		Conn c = online.get(userId);
		if (c != null) {
			c.write(bytes);
		}
		return c != null;
	}

	/** Whether the user is logged in on a connection. */
	public synchronized boolean online(long userId) {
		return online.containsKey(userId);
	}

	/** Drops the user's connection, as a lost network does. */
	public synchronized void drop(long userId) {
		Conn c = online.remove(userId);
		if (c != null) {
			c.close();
		}
	}

	private void accept() {
		while (true) {
			try {
				final Conn c = new Conn(server.accept());
				synchronized (this) {
					conns.add(c);
				}
				Thread t = new Thread(() -> serve(c), "im-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Conn c) {
		try {
			DataInputStream in = new DataInputStream(c.socket.getInputStream());
			while (true) {
				Packet p = read(in);
				synchronized (this) {
					if (!conns.contains(c)) {
						return;
					}
					log.add(p == null ? "dropped" : c.userId + " " + Integer.toHexString(p.opcode));
					try {
						if (p != null) {
							handle(c, p);
						}
					} catch (IOException | RuntimeException e) {
						// a body that doesn't parse
						log.set(log.size() - 1, "dropped");
					}
				}
			}
		} catch (IOException e) {
			synchronized (this) {
				conns.remove(c);
				if (online.get(c.userId) == c) {
					online.remove(c.userId);
				}
			}
			c.close();
		}
	}

	private static IMErrorCode error(int code, String msg) {
		return new IMErrorCode.Builder().code(code).msg(msg).build();
	}

	private <T extends com.squareup.wire.Message> T parse(Packet p, Class<T> type) throws IOException {
		return new com.squareup.wire.Wire().parseFrom(p.body, type);
	}

	private void handle(Conn c, Packet p) throws IOException {
		if (p.opcode == HEARTBEAT) {
			c.send(HEARTBEAT_REPLY, null);
		} else if (p.opcode == LOGIN) {
			IMLoginReq req = parse(p, IMLoginReq.class);
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			if (api.data.user(req.userId) == null) {
				c.send(LOGIN_REPLY, new IMLoginRes.Builder().error(error(1, "用户不存在")).deviceId(req.deviceId)
						.loginDate(now).build());
				return;
			}
			Conn before = online.put(req.userId, c);
			if (before != null && before != c) {
				before.send(KICK, null);
				before.close();
			}
			c.userId = req.userId;
			c.send(LOGIN_REPLY, new IMLoginRes.Builder().error(error(0, "")).deviceId(req.deviceId).loginDate(now).build());
		} else if (c.userId == 0) {
			// anything else needs a login first
			if (p.opcode == SEND) {
				IMSendMsgReq req = parse(p, IMSendMsgReq.class);
				c.send(SEND_REPLY, new IMSendMsgRes.Builder().error(error(2, "未登录")).clientMsgId(req.clientMsgId).build());
			}
		} else if (p.opcode == LOGOUT) {
			online.remove(c.userId);
			c.userId = 0;
			c.send(LOGOUT_REPLY, new IMLogoutRes.Builder().error(error(0, "")).build());
		} else if (p.opcode == SEND) {
			IMSendMsgReq req = parse(p, IMSendMsgReq.class);
			IMSendMsgRes.Builder res = new IMSendMsgRes.Builder().clientMsgId(req.clientMsgId);
			for (Long to : req.receiverIds) {
				if (api.data.user(to) == null) {
					c.send(SEND_REPLY, res.error(error(3, "接收人不存在")).build());
					return;
				}
			}
			IMMessage msg = new IMMessage.Builder().msgId(++lastMsgId).senderId(c.userId).groupId(req.groupId)
					.groupType(req.groupType).contentType(req.contentType).content(req.content)
					.createTime(System.currentTimeMillis()).build();
			c.send(SEND_REPLY, res.error(error(0, "")).msgId(msg.msgId).createTime(msg.createTime).build());
			for (Long to : req.receiverIds) {
				Stored s = new Stored();
				s.msg = msg;
				List<Stored> box = inbox.get(to);
				if (box == null) {
					inbox.put(to, box = new ArrayList<>());
				}
				box.add(s);
				s.pushedOn = online.get(to);
				if (s.pushedOn != null) {
					s.pushedOn.send(PUSH, new IMPushMsgRes.Builder().msg(msg).build());
				}
			}
		} else if (p.opcode == PULL) {
			int count = parse(p, IMPullMsgReq.class).count;
			List<IMMessage> out = new ArrayList<>();
			int remain = 0;
			for (Stored s : inbox.containsKey(c.userId) ? inbox.get(c.userId) : new ArrayList<Stored>()) {
				if (s.pushedOn == c) {
					continue;
				}
				if (out.size() < count) {
					out.add(s.msg);
					s.pushedOn = c;
				} else {
					remain++;
				}
			}
			c.send(PULL_REPLY, new IMPullMsgRes.Builder().error(error(0, "")).remain(remain).messages(out).build());
		} else if (p.opcode == ACK) {
			List<Long> ids = parse(p, IMMsgReceivedReq.class).msgIds;
			List<Stored> box = inbox.get(c.userId);
			for (int i = box == null ? -1 : box.size() - 1; i >= 0; i--) {
				if (ids.contains(box.get(i).msg.msgId)) {
					box.remove(i);
				}
			}
			c.send(ACK_REPLY, new IMMsgReceivedRes.Builder().error(error(0, "")).build());
		}
	}

	/** A frame as the server sends it: plain protobuf body (flags 0x00), appId 1. */
	static byte[] frame(int opcode, byte[] body) {
		ByteBuffer b = ByteBuffer.allocate(4 + 20 + body.length + 16);
		b.putInt(20 + body.length + 16);
		b.putShort((short) 0x5A5A).put((byte) 1).put((byte) 0).putInt(1).putShort((short) opcode).put((byte) 1)
				.putInt((int) System.nanoTime()).put(new byte[5]).put(body);
		b.put(md5(Arrays.copyOfRange(b.array(), 4, 24 + body.length)));
		return b.array();
	}

	/** Reads the next frame: null when it breaks the rules (dropped); throws at the end of the stream. */
	static Packet read(DataInputStream in) throws IOException {
		byte[] f = new byte[in.readInt()];
		in.readFully(f);
		if (f.length < 36) {
			return null;
		}
		byte[] head = Arrays.copyOf(f, f.length - 16);
		ByteBuffer b = ByteBuffer.wrap(f);
		if (b.getShort() != 0x5A5A || !Arrays.equals(md5(head), Arrays.copyOfRange(f, f.length - 16, f.length))) {
			return null;
		}
		Packet p = new Packet();
		b.get();
		p.flags = b.get();
		p.appId = b.getInt();
		p.opcode = b.getShort() & 0xFFFF;
		p.body = Arrays.copyOfRange(f, 20, f.length - 16);
		try {
			if (p.body.length > 0 && (p.flags & 0x01) != 0) {
				p.body = inflate(p.body);
			}
			if (p.body.length > 0 && (p.flags & 0x10) != 0) {
				Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(APP_KEYS.get(p.appId).getBytes(StandardCharsets.UTF_8)), "AES"));
				p.body = c.doFinal(p.body);
			}
		} catch (Exception e) {
			return null;
		}
		return p;
	}

	private static byte[] inflate(byte[] in) throws Exception {
		Inflater inflater = new Inflater();
		inflater.setInput(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!inflater.finished()) {
			int n = inflater.inflate(buf);
			if (n == 0 && inflater.needsInput()) {
				throw new IOException("truncated");
			}
			out.write(buf, 0, n);
		}
		inflater.end();
		return out.toByteArray();
	}

	static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
