/*
 * Immutable Wire protobuf message carrying a single required error code; it is built directly or
 * through its nested Builder, whose build checks that the code is set first.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMMsgReceivedRes extends Message {

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1, label = Label.REQUIRED)
	public final IMErrorCode error;

	public IMMsgReceivedRes(IMErrorCode error) {
		this.error = error;
	}

	/**
	 * Copies the field, then attaches the builder's unknown fields so they survive re-encoding.
	 */
	private IMMsgReceivedRes(Builder builder) {
		this(builder.error);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof IMMsgReceivedRes))
			return false;
		return equals(error, ((IMMsgReceivedRes) other).error);
	}

	/**
	 * Cached in the inherited hashCode field; a result of 0 is recomputed on every call.
	 */
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ((error != null) ? error.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<IMMsgReceivedRes> {

		public IMErrorCode error;

		public Builder() {
		}

		public Builder(IMMsgReceivedRes message) {
			super(message);
			if (message == null)
				return;
			this.error = message.error;
		}

		public Builder error(IMErrorCode error) {
			this.error = error;
			return this;
		}

		@Override
		public IMMsgReceivedRes build() {
			// Fails when error is null because tag 1 is required.
			checkRequiredFields();
			return new IMMsgReceivedRes(this);
		}
	}
}
