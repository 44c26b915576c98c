/*
 * Immutable Wire request message with a required client-side id, a repeated list of int64 receiver
 * ids, an optional group id and group type, and a required content type and content. Callers fill
 * a Builder, whose build checks the three required fields. The private constructor then stores the
 * receiver list as an immutable copy and carries over unknown fields. The public constructor
 * accepts all six values directly and performs no required-field check.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class IMSendMsgReq extends Message {

	/**
	 * These defaults are declared but never substituted by the constructors, so unset fields stay
	 * null.
	 */
	public static final Long DEFAULT_CLIENTMSGID = 0L;
	public static final List<Long> DEFAULT_RECEIVERIDS = Collections.emptyList();
	public static final String DEFAULT_GROUPID = "";
	public static final Integer DEFAULT_GROUPTYPE = 0;
	public static final Integer DEFAULT_CONTENTTYPE = 0;
	public static final String DEFAULT_CONTENT = "";

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public final Long clientMsgId;
	/**
	 * Repeated rather than required, so an empty list passes build.
	 */
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
	public final List<Long> receiverIds;
	@ProtoField(tag = 3, type = Datatype.STRING)
	public final String groupId;
	@ProtoField(tag = 4, type = Datatype.INT32)
	public final Integer groupType;
	@ProtoField(tag = 5, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer contentType;
	@ProtoField(tag = 6, type = Datatype.STRING, label = Label.REQUIRED)
	public final String content;

	private IMSendMsgReq(Builder builder) {
		this(builder.clientMsgId, builder.receiverIds, builder.groupId, builder.groupType, builder.contentType,
				builder.content);
		setBuilder(builder);
	}

	public IMSendMsgReq(Long clientMsgId, List<Long> receiverIds, String groupId, Integer groupType, Integer contentType,
			String content) {
		this.clientMsgId = clientMsgId;
		// Immutable copy; later edits to the passed list do not affect the message.
		this.receiverIds = immutableCopyOf(receiverIds);
		this.groupId = groupId;
		this.groupType = groupType;
		this.contentType = contentType;
		this.content = content;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof IMSendMsgReq))
			return false;
		IMSendMsgReq o = (IMSendMsgReq) other;
		// Compares all six fields, including receiverIds element by element through List equality.
		return equals(clientMsgId, o.clientMsgId) && equals(receiverIds, o.receiverIds) && equals(groupId, o.groupId)
				&& equals(groupType, o.groupType) && equals(contentType, o.contentType) && equals(content, o.content);
	}

	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = clientMsgId != null ? clientMsgId.hashCode() : 0;
			// A null list adds 1 instead of 0. Example: clientMsgId 5 with empty receiverIds gives
			// 5*37+1 = 186, then each of the four remaining null fields multiplies by 37 and adds
			// 0.
			result = result * 37 + (receiverIds != null ? receiverIds.hashCode() : 1);
			result = result * 37 + (groupId != null ? groupId.hashCode() : 0);
			result = result * 37 + (groupType != null ? groupType.hashCode() : 0);
			result = result * 37 + (contentType != null ? contentType.hashCode() : 0);
			result = result * 37 + (content != null ? content.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<IMSendMsgReq> {

		public Long clientMsgId;
		public List<Long> receiverIds;
		public String groupId;
		public Integer groupType;
		public Integer contentType;
		public String content;

		public Builder() {
		}

		public Builder(IMSendMsgReq message) {
			super(message);
			if (message == null)
				return;
			this.clientMsgId = message.clientMsgId;
			// Mutable copy, so the builder can change without touching the original message.
			this.receiverIds = copyOf(message.receiverIds);
			this.groupId = message.groupId;
			this.groupType = message.groupType;
			this.contentType = message.contentType;
			this.content = message.content;
		}

		public Builder clientMsgId(Long clientMsgId) {
			this.clientMsgId = clientMsgId;
			return this;
		}

		public Builder receiverIds(List<Long> receiverIds) {
			// Rejects a list containing null ids.
			this.receiverIds = checkForNulls(receiverIds);
			return this;
		}

		public Builder groupId(String groupId) {
			this.groupId = groupId;
			return this;
		}

		public Builder groupType(Integer groupType) {
			this.groupType = groupType;
			return this;
		}

		public Builder contentType(Integer contentType) {
			this.contentType = contentType;
			return this;
		}

		public Builder content(String content) {
			this.content = content;
			return this;
		}

		@Override
		public IMSendMsgReq build() {
			// Fails unless clientMsgId, contentType and content are all set; groupId and groupType
			// may be null.
			checkRequiredFields();
			return new IMSendMsgReq(this);
		}
	}
}
