// Stand-in for the Hyphenate chat SDK (its served builds need native libraries that don't load under Robolectric).
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Only text messages can be built here, through createTxtSendMessage; Hyphenate's EMMessage also
 * has send factories for image, voice, video, location and file messages.
 */
public class EMMessage implements Parcelable {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    private static final AtomicLong seq = new AtomicLong();

    String msgId;
    Type type;
    Direct direct;
    Status status;
    String from;
    String to;
    long msgTime;
    boolean unread;
    EMMessageBody body;

    private EMMessage() {
    }

    /** 文本消息, 发件人为当前登录用户 */
    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage m = new EMMessage();
        m.msgId = System.currentTimeMillis() + "-" + seq.incrementAndGet();
        m.type = Type.TXT;
        m.direct = Direct.SEND;
        m.status = Status.CREATE;
        m.from = EMClient.getInstance().getCurrentUser();
        m.to = to;
        m.msgTime = System.currentTimeMillis();
        m.body = new EMTextMessageBody(content);
        return m;
    }

    /** 收件方保存的副本: 同一 msgId, 方向为接收, 未读 */
    EMMessage receivedCopy() {
        EMMessage m = new EMMessage();
        m.msgId = msgId;
        m.type = type;
        m.direct = Direct.RECEIVE;
        m.status = Status.SUCCESS;
        m.from = from;
        m.to = to;
        m.msgTime = msgTime;
        m.unread = true;
        m.body = body;
        return m;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public String getMsgId() {
        return msgId;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public boolean isUnread() {
        return unread;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(type.name());
        dest.writeString(direct.name());
        dest.writeString(status.name());
        dest.writeString(from);
        dest.writeString(to);
        dest.writeLong(msgTime);
        dest.writeInt(unread ? 1 : 0);
        dest.writeString(body instanceof EMTextMessageBody ? ((EMTextMessageBody) body).getMessage() : null);
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            EMMessage m = new EMMessage();
            m.msgId = in.readString();
            m.type = Type.valueOf(in.readString());
            m.direct = Direct.valueOf(in.readString());
            m.status = Status.valueOf(in.readString());
            m.from = in.readString();
            m.to = in.readString();
            m.msgTime = in.readLong();
            m.unread = in.readInt() == 1;
            String text = in.readString();
            m.body = text == null ? null : new EMTextMessageBody(text);
            return m;
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
