/*
 * Converts between hex strings and byte arrays, two characters per byte.
 */
package com.chinaums.dynamic.util;

/**
 * 字节工具
 */
public class ByteUtil {

    /**
     * 十六进制字符串转字节数组, 如 "0aFF" 得到 {0x0a, 0xff}.
     */
    public static byte[] hexString2ByteArray(String hex) {
        // An odd-length string loses its last character, e.g. "abc" gives the single byte 0xab; a
        // pair that is not hex makes parseInt throw.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 字节数组转小写十六进制字符串.
     */
    public static String byteArray2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff passes an int from 0 to 255, so each byte prints as exactly two digits,
            // e.g. -1 as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
