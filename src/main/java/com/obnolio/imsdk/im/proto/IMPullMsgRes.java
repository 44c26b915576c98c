/*
 * Immutable Wire message returning a required error code, an optional int32 remain and a repeated
 * list of IMMessage. The message keeps an immutable copy of the list, and a Builder loaded from a
 * message gets its own mutable copy, so neither side can change the other's list. Only error is
 * checked at build time.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class IMPullMsgRes extends Message {

	/**
	 * The constructors do not apply these defaults.
	 */
	public static final Integer DEFAULT_REMAIN = 0;
	public static final List<IMMessage> DEFAULT_MESSAGES = Collections.emptyList();

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1, label = Label.REQUIRED)
	public final IMErrorCode error;
	@ProtoField(tag = 2, type = Datatype.INT32)
	public final Integer remain;
	@ProtoField(tag = 3, messageType = IMMessage.class, label = Label.REPEATED)
	public final List<IMMessage> messages;

	public IMPullMsgRes(IMErrorCode error, Integer remain, List<IMMessage> messages) {
		this.error = error;
		this.remain = remain;
		// Stored as an immutable copy, so later changes to the caller's or builder's list do not
		// reach the message.
		this.messages = immutableCopyOf(messages);
	}

	private IMPullMsgRes(Builder builder) {
		this(builder.error, builder.remain, builder.messages);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof IMPullMsgRes))
			return false;
		IMPullMsgRes o = (IMPullMsgRes) other;
		return equals(error, o.error) && equals(remain, o.remain) && equals(messages, o.messages);
	}

	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = error != null ? error.hashCode() : 0;
			result = result * 37 + (remain != null ? remain.hashCode() : 0);
			// A null list contributes 1, not 0. With error null, remain 3 and an empty list (which
			// hashes to 1): 0, then 0*37+3 = 3, then 3*37+1 = 112.
			result = result * 37 + (messages != null ? messages.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<IMPullMsgRes> {

		public IMErrorCode error;
		public Integer remain;
		public List<IMMessage> messages;

		public Builder() {
		}

		public Builder(IMPullMsgRes message) {
			super(message);
			if (message == null)
				return;
			this.error = message.error;
			this.remain = message.remain;
			// Mutable copy, so edits through the builder leave the source message unchanged.
			this.messages = copyOf(message.messages);
		}

		public Builder error(IMErrorCode error) {
			this.error = error;
			return this;
		}

		public Builder remain(Integer remain) {
			this.remain = remain;
			return this;
		}

		public Builder messages(List<IMMessage> messages) {
			// Rejects a list containing null elements before storing it.
			this.messages = checkForNulls(messages);
			return this;
		}

		@Override
		public IMPullMsgRes build() {
			// Only error is required; remain and messages may be left unset.
			checkRequiredFields();
			return new IMPullMsgRes(this);
		}
	}
}
