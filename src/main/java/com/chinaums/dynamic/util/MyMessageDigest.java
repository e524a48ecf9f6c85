/*
 * Hashes bytes with SHA-1 and returns them as 40 lowercase hex characters through ByteUtil.
 */
package com.chinaums.dynamic.util;

import java.security.MessageDigest;

/**
 * 资源文件摘要: SHA-1, 结果为小写十六进制字符串.
 */
public class MyMessageDigest {

    public static String encode(byte[] data) throws Exception {
        return ByteUtil.byteArray2HexString(MessageDigest.getInstance("SHA-1").digest(data));
    }
}
