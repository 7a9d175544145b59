/*
 * One row of the conversation list that can pass between components as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so a new field must
 * go in at the same position in both. messageType picks the kind of row, and the last chat message
 * travels along as an EMMessage.
 */
package com.lormetra.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.chat.EMMessage;

/**
 * 会话列表的一行（通知、陌生人或聊天），带最后一条消息
 */
public class TMessage implements Parcelable {

	private String messageId;
	private String messageType; // "1" 通知消息 "2" 陌生人 其他为聊天
	private String messageName;
	private String messageContent;
	private String messageTime; // 毫秒数文本
	private String messageCount = "0"; // 未读数
	private String YNO;
	private String userId;
	private String iconUrl;
	/**
	 * int count kept beside the text count messageCount; this class does not link the two.
	 */
	private int allMessageCount;
	private EMMessage message;

	public TMessage() {
	}

	/**
	 * Reads field by field and must match writeToParcel's order. If the order differs, every later
	 * value lands in the wrong field.
	 */
	protected TMessage(Parcel in) {
		messageId = in.readString();
		messageType = in.readString();
		messageName = in.readString();
		messageContent = in.readString();
		messageTime = in.readString();
		messageCount = in.readString();
		YNO = in.readString();
		userId = in.readString();
		iconUrl = in.readString();
		allMessageCount = in.readInt();
		// Needs the EMMessage class loader to rebuild that object; a null written by
		// writeParcelable reads back as null.
		message = in.readParcelable(EMMessage.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(messageId);
		dest.writeString(messageType);
		dest.writeString(messageName);
		dest.writeString(messageContent);
		dest.writeString(messageTime);
		dest.writeString(messageCount);
		dest.writeString(YNO);
		dest.writeString(userId);
		dest.writeString(iconUrl);
		dest.writeInt(allMessageCount);
		// message is written last, matching its read at the end of the Parcel constructor.
		dest.writeParcelable(message, flags);
	}

	@Override
	public int describeContents() {
		// 0 means the contents declare no file descriptors.
		return 0;
	}

	/**
	 * Static CREATOR that the platform uses to rebuild TMessage objects and arrays from a Parcel.
	 */
	public static final Creator<TMessage> CREATOR = new Creator<TMessage>() {
		@Override
		public TMessage createFromParcel(Parcel in) {
			return new TMessage(in);
		}

		@Override
		public TMessage[] newArray(int size) {
			return new TMessage[size];
		}
	};

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageName() {
		return messageName;
	}

	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public String getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(String messageCount) {
		// null becomes "0", so after this setter the getter never returns null. The Parcel
		// constructor assigns the field directly and does not go through this.
		this.messageCount = messageCount == null ? "0" : messageCount;
	}

	public String getYNO() {
		return YNO;
	}

	public void setYNO(String YNO) {
		this.YNO = YNO;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getAllMessageCount() {
		return allMessageCount;
	}

	public void setAllMessageCount(int allMessageCount) {
		this.allMessageCount = allMessageCount;
	}

	public EMMessage getMessage() {
		return message;
	}

	public void setMessage(EMMessage message) {
		this.message = message;
	}
}
