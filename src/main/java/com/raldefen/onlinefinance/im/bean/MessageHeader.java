/*
 * Holds a fixed 14-byte message header in one backing array; getters and setters read and write
 * fixed offsets: version at 0, the encript byte at 1, cmd at 2–3, checksum at 4–5, body length at
 * 6–9 and seq at 10–13. Multi-byte fields go through ByteUtils conversions. toByte hands the array
 * out for sending, and decode fills it from received bytes.
 */
package com.raldefen.onlinefinance.im.bean;

import com.raldefen.onlinefinance.im.codec.ByteUtils;

import java.io.Serializable;

/**
 * 消息头
 */
public class MessageHeader implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Sum of the field widths: two single bytes, two shorts and two ints.
	 */
	public final static int	FIX_LENGTH = 14;// 1 + 1 + 2 + 2 + 4 + 4
	
	private byte[] data = new byte[FIX_LENGTH];
		
	public MessageHeader() {
		setVersion((byte)0);
		setEncript((byte)0);
		setChecksum((short)0);
	}

	public byte getVersion() {
		return data[0];
	}

	public void setVersion(byte version) {
		data[0] = version;
	}

	public byte getEncript() {
		return data[1];
	}

	public void setEncript(byte encript) {
		data[1] = encript;
	}

	public short getCmd() {
		return ByteUtils.twoBytesToShort((byte)data[2], (byte)data[3]);
	}

	public void setCmd(short cmd) {
		byte[] bCmd = ByteUtils.shortToBytes(cmd);
		data[2] = bCmd[0];
		data[3] = bCmd[1];
	}

	public int getBodyLength() {
		return ByteUtils.fourBytesToInt((byte)data[6], (byte)data[7], (byte)data[8], (byte)data[9]);
	}

	public void setBodyLength(int bodyLength) {
		byte[] bLen = ByteUtils.intToBytes(bodyLength);
		data[6] = bLen[0];
		data[7] = bLen[1];
		data[8] = bLen[2];
		data[9] = bLen[3];
	}

	public short getChecksum() {
		return ByteUtils.twoBytesToShort((byte)data[4], (byte)data[5]);
	}

	public void setChecksum(short checksum) {
		byte[] bSum = ByteUtils.shortToBytes(checksum);
		data[4] = bSum[0];
		data[5] = bSum[1];
	}

	public int getSeq() {
		return ByteUtils.fourBytesToInt(data[10], data[11], data[12],
				data[13]);
	}

	public void setSeq(int seq) {
		byte[] bSeq = ByteUtils.intToBytes(seq);
		data[10] = bSeq[0];
		data[11] = bSeq[1];
		data[12] = bSeq[2];
		data[13] = bSeq[3];
	}

	public static int getFixLength() {
		return FIX_LENGTH;
	}
	
	/**
	 * Returns the backing array itself, so later setter calls change bytes already handed out.
	 */
	public byte[] toByte(){
		return data;
	}
	
	/**
	 * Accepts only a buffer of exactly FIX_LENGTH bytes; a 13-byte buffer throws before anything
	 * is copied, so the header never holds a partial mix.
	 */
	public void decode(byte[] buf) throws Exception {
		if(buf.length != data.length){
			throw new Exception("header length error "+buf.length);
		}
		System.arraycopy(buf, 0, data, 0, data.length);
	}
	
	
}
