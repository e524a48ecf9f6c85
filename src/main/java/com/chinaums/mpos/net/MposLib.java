/*
 * Java front for native cryptographic routines: key derivation from a string, symmetric encryption
 * and decryption, MAC computation and RSA public-key encryption. Each public method forwards to a
 * private native counterpart. Padding is added before encryption and MAC, and long RSA input is
 * split into pieces.
 */
package com.chinaums.mpos.net;

import com.chinaums.mpos.util.ByteUtil;

public class MposLib {
    static {
        // Runs once when the class is first used; if the library cannot be loaded, none of the
        // native methods below can be called.
        System.loadLibrary("mpos");
    }

    public static byte[] genWKey(String keyA) throws Exception {
        return _genWKey(keyA);
    }

    public static byte[] genMKey(String keyA) throws Exception {
        return _genMKey(keyA);
    }

    /**
     * Data is padded by ByteUtil.addPadding first, so the ciphertext length follows the padded
     * size; decrypt passes its input through without any unpadding on the Java side.
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        byte[] bDataPadding = ByteUtil.addPadding(data);
        return _encrypt(bDataPadding, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return _decrypt(data, key);
    }

    public static byte[] mac(byte[] data, byte[] key) throws Exception {
        byte[] bDataPadding = ByteUtil.addPadding(data);
        return _mac(bDataPadding, key);
    }

    public static byte[] rsa_encrypt(byte[] data, String pk_modulus, String pk_exponent, int modLength) throws Exception {
        byte[] result = null;
        // Input over 100 bytes is split by ByteUtil.spliteByteArray, each piece is encrypted with
        // the same public key, and the ciphertexts are joined in order; 100 bytes or fewer go
        // through in one call.
        if (data.length > 100) {
            byte [][] byteArrayList = ByteUtil.spliteByteArray(data);
            for (int i = 0; i < byteArrayList.length; i++) {
                byteArrayList[i] = _rsa_encrypt(byteArrayList[i], pk_modulus, pk_exponent, modLength);
            }
            result = ByteUtil.getIntegrationBytes(byteArrayList);
        } else {
            result = _rsa_encrypt(data, pk_modulus, pk_exponent, modLength);
        }
        return result;
    }

    private static native byte[] _genWKey(String keyA) throws Exception;

    private static native byte[] _genMKey(String keyA) throws Exception;

    private static native byte[] _encrypt(byte[] data, byte[] key) throws Exception;

    private static native byte[] _decrypt(byte[] data, byte[] key) throws Exception;

    private static native byte[] _mac(byte[] data, byte[] key) throws Exception;

    private static native byte[] _rsa_encrypt(byte[] data, String n, String e, int nLen) throws Exception;
}
