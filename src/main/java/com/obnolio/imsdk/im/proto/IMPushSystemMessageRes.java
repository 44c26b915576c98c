/*
 * Immutable Wire message addressing a list of IMSystemMessage entries to one required int64
 * receiver with a required int32 type. Values flow from the Builder setters into build, which
 * checks both required fields. They then pass to the private constructor, which stores an
 * immutable copy of the list and attaches the builder's unknown fields. The public constructor
 * skips the required-field check.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class IMPushSystemMessageRes extends Message {

	/**
	 * The constructors never substitute these defaults; unset fields stay null.
	 */
	public static final Long DEFAULT_RECEIVER = 0L;
	public static final Integer DEFAULT_MSGTYPE = 0;
	public static final List<IMSystemMessage> DEFAULT_MESSAGES = Collections.emptyList();

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public final Long receiver;
	@ProtoField(tag = 2, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer msgType;
	@ProtoField(tag = 3, messageType = IMSystemMessage.class, label = Label.REPEATED)
	public final List<IMSystemMessage> messages;

	private IMPushSystemMessageRes(Builder builder) {
		this(builder.receiver, builder.msgType, builder.messages);
		setBuilder(builder);
	}

	public IMPushSystemMessageRes(Long receiver, Integer msgType, List<IMSystemMessage> messages) {
		this.receiver = receiver;
		this.msgType = msgType;
		// The copy keeps the message unaffected by later edits to the source list.
		this.messages = immutableCopyOf(messages);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof IMPushSystemMessageRes))
			return false;
		IMPushSystemMessageRes o = (IMPushSystemMessageRes) other;
		return equals(receiver, o.receiver) && equals(msgType, o.msgType) && equals(messages, o.messages);
	}

	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// A receiver of 7 hashes to 7. With msgType 1 and an empty list, the total is
			// (7*37+1)*37+1 = 9621.
			result = receiver != null ? receiver.hashCode() : 0;
			result = result * 37 + (msgType != null ? msgType.hashCode() : 0);
			result = result * 37 + (messages != null ? messages.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<IMPushSystemMessageRes> {

		public Long receiver;
		public Integer msgType;
		public List<IMSystemMessage> messages;

		public Builder() {
		}

		public Builder(IMPushSystemMessageRes message) {
			super(message);
			if (message == null)
				return;
			this.receiver = message.receiver;
			this.msgType = message.msgType;
			// Mutable copy, so builder edits leave the original message untouched.
			this.messages = copyOf(message.messages);
		}

		public Builder receiver(Long receiver) {
			this.receiver = receiver;
			return this;
		}

		public Builder msgType(Integer msgType) {
			this.msgType = msgType;
			return this;
		}

		public Builder messages(List<IMSystemMessage> messages) {
			// Rejects lists with null entries.
			this.messages = checkForNulls(messages);
			return this;
		}

		@Override
		public IMPushSystemMessageRes build() {
			// The messages list is not required and may be empty or unset.
			checkRequiredFields();
			return new IMPushSystemMessageRes(this);
		}
	}
}
