/*
 * Immutable Wire message pairing a required int32 type with required string content. The Builder
 * collects both values, and its build rejects an instance missing either one, while the public
 * constructor skips that check.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMNoticeMessageRes extends Message {

	/**
	 * The constructors never apply these defaults, so an unset field stays null.
	 */
	public static final Integer DEFAULT_MSGTYPE = 0;
	public static final String DEFAULT_CONTENT = "";

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer msgType;
	@ProtoField(tag = 2, type = Datatype.STRING, label = Label.REQUIRED)
	public final String content;

	/**
	 * Also attaches the builder's unknown fields to the new message.
	 */
	private IMNoticeMessageRes(Builder builder) {
		this(builder.msgType, builder.content);
		setBuilder(builder);
	}

	public IMNoticeMessageRes(Integer msgType, String content) {
		this.msgType = msgType;
		this.content = content;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof IMNoticeMessageRes))
			return false;
		IMNoticeMessageRes o = (IMNoticeMessageRes) other;
		return equals(msgType, o.msgType) && equals(content, o.content);
	}

	/**
	 * Combines msgType, then content times 37, so msgType 2 with null content gives 2*37+0 = 74;
	 * the value is cached unless it is 0.
	 */
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = msgType != null ? msgType.hashCode() : 0;
			result = result * 37 + (content != null ? content.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<IMNoticeMessageRes> {

		public Integer msgType;
		public String content;

		public Builder() {
		}

		public Builder(IMNoticeMessageRes message) {
			super(message);
			if (message == null)
				return;
			this.msgType = message.msgType;
			this.content = message.content;
		}

		public Builder msgType(Integer msgType) {
			this.msgType = msgType;
			return this;
		}

		public Builder content(String content) {
			this.content = content;
			return this;
		}

		@Override
		public IMNoticeMessageRes build() {
			// Throws if msgType or content is still null.
			checkRequiredFields();
			return new IMNoticeMessageRes(this);
		}
	}
}
