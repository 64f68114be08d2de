/*
 * Converts between Java integer primitives and big-endian byte arrays. Encoders write through a
 * ByteBuffer set to BIG_ENDIAN order. Decoders copy the bytes into a fresh array and read it with
 * BigInteger, which treats the bytes as a signed two's-complement big-endian number, so a set top
 * bit gives a negative result. Decoders given null or a badly sized array return 0 instead of
 * throwing, so a returned 0 can also mean bad input.
 */
package com.raldefen.onlinefinance.im.codec;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {

    /**
     * short转2个byte(大端)
     */
    public static byte[] shortToBytes(short value) {

        // For example, (short) 258 becomes {0x01, 0x02}, most significant byte first.
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putShort(value);
        return bb.array();
    }

    public static byte[] intToBytes(int value) {

        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(value);
        return bb.array();
    }

    /**
     * Always returns eight bytes; 1L becomes seven zero bytes followed by 0x01.
     */
    public static byte[] longToBytes(long value){
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putLong(value);
        return bb.array();
    }

    /**
     * 2个byte转short(大端)
     */
    public static short bytesToShort(byte[] b) {
        short s = 0;
        // An array of any length other than exactly 2 falls through and yields 0.
        if (b != null && b.length == 2) {
            byte[] temp = new byte[2];
            for (int i = 0; i < 2; i++) {
                temp[i] = b[i];
            }
            // BigInteger keeps the sign, so {0xFF, 0xFE} gives -2 and {0x01, 0x02} gives 258.
            s = (new BigInteger(temp)).shortValue();
        }
        return s;
    }

    public static short bytesToShortAt(byte[] b, int offset) {
        short s = 0;
        // Converts only when exactly two bytes remain from offset. With a 6-byte array, offset 4
        // decodes bytes 4 and 5, but offset 2 returns 0.
        if (b != null && (b.length - offset) == 2) {
            byte[] temp = new byte[2];
            temp[0] = b[offset + 0];
            temp[1] = b[offset + 1];
            s = (new BigInteger(temp)).shortValue();
        }
        return s;
    }

    public static short twoBytesToShort(byte b1, byte b2) {
        byte[] temp = new byte[2];
        temp[0] = b1;
        temp[1] = b2;
        return (new BigInteger(temp)).shortValue();
    }

    public static short bytesToShortBounded(byte[] b, int offset,
                                            int length) {
        short s = 0;
        // Converts whenever at least two bytes remain from offset. With a 6-byte array, offset 2
        // decodes bytes 2 and 3.
        if (b != null && (b.length - offset) >= 2) {
            byte[] temp = new byte[2];
            temp[0] = b[offset + 0];
            temp[1] = b[offset + 1];
            s = (new BigInteger(temp)).shortValue();
        }
        return s;
    }

    public static int bytesToInt(byte[] b) {
        int s = 0;
        if (b != null && b.length == 4) {
            byte[] temp = new byte[4];
            for (int i = 0; i < 4; i++) {
                temp[i] = b[i];
            }
            s = (new BigInteger(temp)).intValue();
        }
        return s;
    }

    public static int bytesToIntAt(byte[] b, int offset) {
        int s = 0;
        // Needs exactly four bytes after offset, so offset must equal b.length - 4; otherwise the
        // result is 0.
        if (b != null && (b.length - offset) == 4) {
            byte[] temp = new byte[4];
            for (int i = offset; i < offset + 4; i++) {
                temp[i - offset] = b[i];
            }
            s = (new BigInteger(temp)).intValue();
        }
        return s;
    }

    public static int fourBytesToInt(byte b1, byte b2, byte b3, byte b4) {
        byte[] temp = new byte[4];
        temp[0] = b1;
        temp[1] = b2;
        temp[2] = b3;
        temp[3] = b4;
        // For example, (0, 0, 1, 0) gives 256, and (0xFF, 0xFF, 0xFF, 0xFF) gives -1.
        return (new BigInteger(temp)).intValue();
    }

    public static int bytesToIntBounded(byte[] b, int offset, int length) {
        int s = 0;
        // Reads the four bytes at offset whenever at least four remain, ignoring any bytes after
        // them.
        if (b != null && (b.length - offset) >= 4) {
            byte[] temp = new byte[4];

            for (int i = offset; i < offset + 4; i++) {
                temp[i - offset] = b[i];
            }
            s = (new BigInteger(temp)).intValue();
        }
        return s;
    }

    public static long bytesToLong(byte[] b)
    {
        long s = 0l;
        // Only an array of exactly eight bytes is decoded; anything else returns 0L.
        if (b != null && b.length==8)
        {
            byte[] temp = new byte[8];

            for (int i = 0; i < 8; i++) {
                temp[i] = b[i];
            }
            s = (new BigInteger(temp)).longValue();
        }
        return s;
    }
}
