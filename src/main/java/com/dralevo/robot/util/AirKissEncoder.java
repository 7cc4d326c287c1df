package com.dralevo.robot.util;

import java.nio.charset.Charset;
import java.util.Random;

/**
 * Encodes a Wi-Fi SSID and password for AirKiss: the data travels in the lengths of broadcast
 * packets, which a listening device can see without joining the network. Each value of
 * getEncodedData() is the length of one packet, in this order:
 * <ul>
 * <li>guide code: 1, 2, 3, 4, repeated for about two seconds, so the device finds the channel;</li>
 * <li>magic code: 0x00|len high nibble, 0x10|len low nibble, 0x20|crc high, 0x30|crc low, where
 * len is the number of data bytes and crc the CRC-8 of the SSID;</li>
 * <li>prefix code: 0x40|pwdLen high, 0x50|pwdLen low, 0x60|crc high, 0x70|crc low, with the
 * CRC-8 of the password length;</li>
 * <li>sequences over the data (password, random byte, SSID) in blocks of four bytes: header
 * 0x80|(CRC-8 of index and block, low 7 bits), 0x80|index, then 0x100|byte for each byte.</li>
 * </ul>
 * When configured, the device answers with the random byte in UDP packets to port 10000.
 */
public class AirKissEncoder {
    private static final int GUIDE_ROUNDS = 125;   // 500 packets, about 2 s at 4 ms each
    private static final int MAGIC_ROUNDS = 20;
    private static final int PREFIX_ROUNDS = 20;
    private static final int SEQUENCE_ROUNDS = 15;
    private static final int BLOCK = 4;

    private int[] mData = new int[0];
    private int mLength;
    private final char mRandomChar;

    public AirKissEncoder(String ssid, String password) {
        Charset utf8 = Charset.forName("UTF-8");
        byte[] ssidBytes = ssid.getBytes(utf8);
        byte[] pwdBytes = password.getBytes(utf8);
        // 0..126: the reply check compares signed bytes.
        mRandomChar = (char) new Random().nextInt(127);

        byte[] data = new byte[pwdBytes.length + 1 + ssidBytes.length];
        System.arraycopy(pwdBytes, 0, data, 0, pwdBytes.length);
        data[pwdBytes.length] = (byte) mRandomChar;
        System.arraycopy(ssidBytes, 0, data, pwdBytes.length + 1, ssidBytes.length);

        for (int i = 0; i < GUIDE_ROUNDS; i++) {
            append(1, 2, 3, 4);
        }
        int ssidCrc = crc8(ssidBytes, ssidBytes.length);
        for (int i = 0; i < MAGIC_ROUNDS; i++) {
            append(0x00 | (data.length >> 4 & 0xF), 0x10 | (data.length & 0xF),
                    0x20 | (ssidCrc >> 4 & 0xF), 0x30 | (ssidCrc & 0xF));
        }
        int pwdLengthCrc = crc8(new byte[]{(byte) pwdBytes.length}, 1);
        for (int i = 0; i < PREFIX_ROUNDS; i++) {
            append(0x40 | (pwdBytes.length >> 4 & 0xF), 0x50 | (pwdBytes.length & 0xF),
                    0x60 | (pwdLengthCrc >> 4 & 0xF), 0x70 | (pwdLengthCrc & 0xF));
        }
        for (int round = 0; round < SEQUENCE_ROUNDS; round++) {
            for (int index = 0; index * BLOCK < data.length; index++) {
                appendSequence(index, data);
            }
        }
    }

    private void appendSequence(int index, byte[] data) {
        int start = index * BLOCK;
        int count = Math.min(BLOCK, data.length - start);
        byte[] checked = new byte[count + 1];
        checked[0] = (byte) index;
        System.arraycopy(data, start, checked, 1, count);
        append(0x80 | (crc8(checked, checked.length) & 0x7F), 0x80 | index);
        for (int i = 0; i < count; i++) {
            append(0x100 | (data[start + i] & 0xFF));
        }
    }

    private void append(int... values) {
        if (mLength + values.length > mData.length) {
            int[] grown = new int[Math.max(mData.length * 2, mLength + values.length + 64)];
            System.arraycopy(mData, 0, grown, 0, mLength);
            mData = grown;
        }
        System.arraycopy(values, 0, mData, mLength, values.length);
        mLength += values.length;
    }

    /**
     * CRC-8 (Dallas/Maxim: polynomial x^8+x^5+x^4+1, reflected, initial value 0).
     */
    private static int crc8(byte[] bytes, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return crc & 0xFF;
    }

    /** Packet lengths to send, in order. */
    public int[] getEncodedData() {
        int[] result = new int[mLength];
        System.arraycopy(mData, 0, result, 0, mLength);
        return result;
    }

    /** The random byte the device echoes when it has received the data. */
    public char getRandomChar() {
        return mRandomChar;
    }
}
