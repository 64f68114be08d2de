package com.raldefen.onlinefinance.im.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldefen.onlinefinance.im.RequestCallback;

/**
 * 应用与 IM 服务之间传递的消息。跨 binder 时只传帧内容和发送参数，
 * 回调、携带数据和 mediator 名留在发送方，回复时按 seq 从待回复队列中取回。
 */
public class IMessage extends BaseMessage implements Parcelable {
    private static final long serialVersionUID = 1L;

    /** 默认等待回复的超时时间 */
    public static final long DEFAULT_REQUEST_TIMEOUT = 30 * 1000L;

    private boolean waitBack = false;
    private long requestTimeOut = DEFAULT_REQUEST_TIMEOUT;
    private long statSendTime = 0L;
    private transient RequestCallback callBack;
    private transient Object carryData;
    private String mediatorName;

    public IMessage() {
    }

    protected IMessage(Parcel in) {
        byte[] head = new byte[MessageHeader.FIX_LENGTH];
        in.readByteArray(head);
        MessageHeader decodedHeader = new MessageHeader();
        try {
            decodedHeader.decode(head);
        } catch (Exception e) {
            // 长度固定，不会出错
        }
        header = decodedHeader;
        byte[] bodyBytes = in.createByteArray();
        body = bodyBytes == null ? new byte[0] : bodyBytes;
        waitBack = in.readInt() == 1;
        requestTimeOut = in.readLong();
        statSendTime = in.readLong();
        mediatorName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(header.toByte());
        dest.writeByteArray(body);
        dest.writeInt(waitBack ? 1 : 0);
        dest.writeLong(requestTimeOut);
        dest.writeLong(statSendTime);
        dest.writeString(mediatorName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IMessage> CREATOR = new Creator<IMessage>() {
        @Override
        public IMessage createFromParcel(Parcel in) {
            return new IMessage(in);
        }

        @Override
        public IMessage[] newArray(int size) {
            return new IMessage[size];
        }
    };

    public boolean isWaitBack() {
        return waitBack;
    }

    public void setWaitBack(boolean waitBack) {
        this.waitBack = waitBack;
    }

    public long getRequestTimeOut() {
        return requestTimeOut;
    }

    public void setRequestTimeOut(long requestTimeOut) {
        this.requestTimeOut = requestTimeOut;
    }

    public long getStatSendTime() {
        return statSendTime;
    }

    public void setStatSendTime(long statSendTime) {
        this.statSendTime = statSendTime;
    }

    public RequestCallback getCallBack() {
        return callBack;
    }

    public void setCallBack(RequestCallback callBack) {
        this.callBack = callBack;
    }

    public Object getCarryData() {
        return carryData;
    }

    public void setCarryData(Object carryData) {
        this.carryData = carryData;
    }

    public String getMediatorName() {
        return mediatorName;
    }

    public void setMediatorName(String mediatorName) {
        this.mediatorName = mediatorName;
    }

    @Override
    public String toString() {
        return "IMessage{cmd=" + getCmd() + ", seq=" + getSeq() + ", bodyLength=" + body.length + "}";
    }
}
