/*
 * Immutable Wire message wrapping one required IMMessage, built directly or through a Builder that
 * checks msg is set.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMPushMsgRes extends Message {

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1, label = Label.REQUIRED)
	public final IMMessage msg;

	public IMPushMsgRes(IMMessage msg) {
		this.msg = msg;
	}

	private IMPushMsgRes(Builder builder) {
		this(builder.msg);
		// Carries the builder's unknown fields onto the message.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof IMPushMsgRes))
			return false;
		return equals(msg, ((IMPushMsgRes) other).msg);
	}

	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Reuses the nested message's hash and caches it; a total of 0 is recomputed on each
			// call.
			result = (msg != null) ? msg.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<IMPushMsgRes> {

		public IMMessage msg;

		public Builder() {
		}

		public Builder(IMPushMsgRes message) {
			super(message);
			if (message == null)
				return;
			this.msg = message.msg;
		}

		public Builder msg(IMMessage msg) {
			this.msg = msg;
			return this;
		}

		@Override
		public IMPushMsgRes build() {
			// Throws when msg is null.
			checkRequiredFields();
			return new IMPushMsgRes(this);
		}
	}
}
