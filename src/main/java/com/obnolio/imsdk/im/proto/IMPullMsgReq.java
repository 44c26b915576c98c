/*
 * Immutable Wire message holding one required int32 count, created directly or through a Builder
 * whose build enforces that count is present.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMPullMsgReq extends Message {

	/**
	 * The constructors never apply this default; an unset count stays null.
	 */
	public static final Integer DEFAULT_COUNT = 0;

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer count;

	private IMPullMsgReq(Builder builder) {
		this(builder.count);
		setBuilder(builder);
	}

	public IMPullMsgReq(Integer count) {
		this.count = count;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof IMPullMsgReq))
			return false;
		return equals(count, ((IMPullMsgReq) other).count);
	}

	/**
	 * Cached in the inherited field; a count of 0 hashes to 0 and is therefore recomputed on each
	 * call.
	 */
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = count != null ? count.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<IMPullMsgReq> {

		public Integer count;

		public Builder() {
		}

		public Builder(IMPullMsgReq message) {
			super(message);
			if (message == null)
				return;
			this.count = message.count;
		}

		public Builder count(Integer count) {
			this.count = count;
			return this;
		}

		@Override
		public IMPullMsgReq build() {
			// Fails when count is null.
			checkRequiredFields();
			return new IMPullMsgReq(this);
		}
	}
}
