/*
 * Immutable Wire message holding only a required error code. Its Builder's build refuses to
 * produce an instance without the code.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMResponse extends Message {

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1, label = Label.REQUIRED)
	public final IMErrorCode errorCode;

	public IMResponse(IMErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Builder route; also attaches the builder's unknown fields.
	 */
	private IMResponse(Builder builder) {
		this(builder.errorCode);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof IMResponse))
			return false;
		return equals(errorCode, ((IMResponse) other).errorCode);
	}

	/**
	 * Cached in the inherited hashCode field, which reads 0 until first computed.
	 */
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = (errorCode != null) ? errorCode.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<IMResponse> {

		public IMErrorCode errorCode;

		public Builder() {
		}

		public Builder(IMResponse message) {
			super(message);
			if (message == null)
				return;
			this.errorCode = message.errorCode;
		}

		public Builder errorCode(IMErrorCode errorCode) {
			this.errorCode = errorCode;
			return this;
		}

		@Override
		public IMResponse build() {
			// Fails when errorCode is null.
			checkRequiredFields();
			return new IMResponse(this);
		}
	}
}
