package com.obnolio.imsdk.im.proto;

/**
 * System message carried by IMPushSystemMessageRes. No field of it is read by the client.
 */
public final class IMSystemMessage extends com.squareup.wire.Message {
	private static final long serialVersionUID = 0L;

	public IMSystemMessage() {
	}

	private IMSystemMessage(Builder builder) {
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof IMSystemMessage;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public static final class Builder extends com.squareup.wire.Message.Builder<IMSystemMessage> {

		public Builder() {
		}

		public Builder(IMSystemMessage message) {
			super(message);
		}

		@Override
		public IMSystemMessage build() {
			return new IMSystemMessage(this);
		}
	}
}
