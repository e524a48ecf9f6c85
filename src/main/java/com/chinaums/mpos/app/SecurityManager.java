/*
 * Keeps the session's working and MAC keys in a singleton and encrypts passwords for the server.
 * The key accessors are static but read the instance fields, so getInstance must have been called
 * first or they throw NullPointerException; init clears both keys. The two password methods
 * RSA-encrypt the UTF-8 bytes with a modulus, exponent and length read from ConfigManager, then
 * Base64-encode the result.
 */
package com.chinaums.mpos.app;

import android.content.Context;

import com.chinaums.mpos.net.MposLib;
import com.chinaums.mpos.util.Base64Encoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;

public class SecurityManager implements IManager {

    private static SecurityManager instance;
    /**
     * Null until setSessionKey stores the pair; cleanSessionKey and init set both back to null, so
     * readers must handle null.
     */
    private byte[] workingKey;
    private byte[] macKey;

    private SecurityManager() {
    }

    public static synchronized SecurityManager getInstance() {
        if (instance == null) {
            instance = new SecurityManager();
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        cleanSessionKey();
    }

    @Override
    public void destroy() {

    }

    public static byte[] getWorkingKey() {
        return instance.workingKey;
    }

    public static byte[] getMacKey() {
        return instance.macKey;
    }

    public static void setSessionKey(byte[] workingKey, byte[] macKey) {
        instance.workingKey = workingKey;
        instance.macKey = macKey;
    }

    public static void cleanSessionKey() {
        instance.workingKey = null;
        instance.macKey = null;
    }

    /**
     * An empty or null password returns an empty string without encrypting. A missing or
     * non-numeric user.mod.len, or any encryption failure, is rethrown as a RuntimeException.
     */
    public static String encryptPassword(String password) {
        try {
            String encryPwd = "";
            if (!StringUtils.isEmpty(password)) {
                String nCer = ConfigManager.getProperty("user.n.cer");//后台的公钥
                String eCer = ConfigManager.getProperty("user.e.cer");//后台的公钥
                int modLen = Integer.parseInt(ConfigManager.getProperty("user.mod.len"));
                byte[] encryptKeyData = MposLib.rsa_encrypt(password.getBytes("utf-8"),
                        nCer, eCer, modLen);
                encryPwd = Base64Encoder.encode(encryptKeyData);
            }
            return encryPwd;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same scheme as encryptPassword, but with the cardauth keys from configuration.
     */
    public static String encryptPayPassword(String password) {
        try {
            String encryPwd = "";
            if (!StringUtils.isEmpty(password)) {
                String nCer = ConfigManager.getProperty("cardauth.n.key");
                String eCer = ConfigManager.getProperty("cardauth.e.cer");
                int modLen = Integer.parseInt(ConfigManager.getProperty("cardauth.mod.len"));
                byte[] encryptKeyData = MposLib.rsa_encrypt(password.getBytes("utf-8"),
                        nCer, eCer, modLen);
                encryPwd = Base64Encoder.encode(encryptKeyData);
            }
            return encryPwd;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 计算字符串的 SHA-1 摘要
     *
     * @param decript 待计算的字符串
     * @return 十六进制摘要串, 算法不可用时为空串
     */
    public static String encrypt_SHA1(String decript) {
        String hash = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // Uses the platform default charset, so non-ASCII input hashes under that encoding; a
            // null argument throws NullPointerException, which is not caught.
            digest.update(decript.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                // Pads single-digit bytes: 0x0A gives "a", written as "0a", so the 20-byte digest
                // always yields 40 hex characters.
                if (shaHex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(shaHex);
            }
            hash = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

}
