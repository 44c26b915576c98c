/*
 * Immutable Wire response message with a required error code plus an optional int64 client id,
 * message id and creation time. The Builder's build checks only error, so the other three may be
 * null in a built message. The private constructor takes the builder's values and unknown fields;
 * the public one assigns directly with no check.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMSendMsgRes extends Message {

	/**
	 * The constructors never apply these defaults; unset fields read as null.
	 */
	public static final Long DEFAULT_CLIENTMSGID = 0L;
	public static final Long DEFAULT_MSGID = 0L;
	public static final Long DEFAULT_CREATETIME = 0L;

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1, label = Label.REQUIRED)
	public final IMErrorCode error;
	@ProtoField(tag = 2, type = Datatype.INT64)
	public final Long clientMsgId;
	@ProtoField(tag = 3, type = Datatype.INT64)
	public final Long msgId;
	@ProtoField(tag = 4, type = Datatype.INT64)
	public final Long createTime;

	public IMSendMsgRes(IMErrorCode error, Long clientMsgId, Long msgId, Long createTime) {
		this.error = error;
		this.clientMsgId = clientMsgId;
		this.msgId = msgId;
		this.createTime = createTime;
	}

	private IMSendMsgRes(Builder builder) {
		this(builder.error, builder.clientMsgId, builder.msgId, builder.createTime);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof IMSendMsgRes))
			return false;
		IMSendMsgRes o = (IMSendMsgRes) other;
		// All four fields must match, each compared null-safely.
		return equals(error, o.error) && equals(clientMsgId, o.clientMsgId) && equals(msgId, o.msgId)
				&& equals(createTime, o.createTime);
	}

	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example with error null, clientMsgId 5, msgId 9 and createTime null: 0, then 0*37+5
			// = 5, then 5*37+9 = 194, then 194*37+0 = 7178. The result is cached unless it comes
			// to 0.
			result = error != null ? error.hashCode() : 0;
			result = result * 37 + (clientMsgId != null ? clientMsgId.hashCode() : 0);
			result = result * 37 + (msgId != null ? msgId.hashCode() : 0);
			result = result * 37 + (createTime != null ? createTime.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<IMSendMsgRes> {

		public IMErrorCode error;
		public Long clientMsgId;
		public Long msgId;
		public Long createTime;

		public Builder() {
		}

		/**
		 * Copies every field; a null message leaves all four unset.
		 */
		public Builder(IMSendMsgRes message) {
			super(message);
			if (message == null)
				return;
			this.error = message.error;
			this.clientMsgId = message.clientMsgId;
			this.msgId = message.msgId;
			this.createTime = message.createTime;
		}

		public Builder error(IMErrorCode error) {
			this.error = error;
			return this;
		}

		public Builder clientMsgId(Long clientMsgId) {
			this.clientMsgId = clientMsgId;
			return this;
		}

		public Builder msgId(Long msgId) {
			this.msgId = msgId;
			return this;
		}

		public Builder createTime(Long createTime) {
			this.createTime = createTime;
			return this;
		}

		@Override
		public IMSendMsgRes build() {
			// Throws only when error is null.
			checkRequiredFields();
			return new IMSendMsgRes(this);
		}
	}
}
