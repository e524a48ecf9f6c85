/*
 * Holds one RSA public key and checks SHA1withRSA signatures against it. init builds the key from
 * a decimal modulus and exponent read from configuration, and verify uses that key, so init must
 * have succeeded before verify is called.
 */
package com.chinaums.dynamic.manager;

import android.content.Context;

import com.chinaums.dynamic.util.ByteUtil;
import com.chinaums.dynamic.util.MyDynBizLog;
import com.chinaums.dynamic.util.MyMessageDigest;
import com.chinaums.dynamic.util.StringUtil;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

/**
 * 签名验证等安全管理类
 */
public class DynamicSecurityManager implements IDynamicManager {
    private static DynamicSecurityManager instance;

    private PublicKey verifyKey;

    /**
     * 得到签名管理实例对象。
     *
     * @return 本类的实例对象
     */
    public static synchronized DynamicSecurityManager getInstance() {
        if (instance == null) {
            instance = new DynamicSecurityManager();
        }
        return instance;
    }

    private DynamicSecurityManager() {
    }

    @Override
    public void init(Context context) {
        try {
            // Any failure is only logged, such as a blank or non-numeric value reaching the
            // BigInteger constructor, and verifyKey then stays null.
            initVerifyKey();
        } catch (Exception e) {
            MyDynBizLog.e("", e);
        }
    }

    @Override
    public void destroy() {
    }

    private void initVerifyKey() throws Exception {
        /* 获取验签公钥的模 */
        String keyMod = DynamicEnvManager.getDynamicEnvContextProcess().getDynamicConfigProperty("bcs.verify_key_mod");
        /* 获取验签公钥的指数 */
        String keyExp = DynamicEnvManager.getDynamicEnvContextProcess().getDynamicConfigProperty("bcs.verify_key_exp");
        // The dynamic environment's property wins, and DynamicConfigManager is consulted only when
        // that value is blank. Modulus and exponent fall back separately.
        if (StringUtil.isBlank(keyMod)) {
            keyMod = DynamicConfigManager.getProperty("bcs.verify_key_mod");
        }
        if (StringUtil.isBlank(keyExp)) {
            keyExp = DynamicConfigManager.getProperty("bcs.verify_key_exp");
        }

        // Both strings are parsed as base-10 integers, and a null value throws here.
        BigInteger mod = new BigInteger(keyMod);
        BigInteger exp = new BigInteger(keyExp);

        RSAPublicKeySpec rsaPubKeySpec = new RSAPublicKeySpec(mod, exp);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        verifyKey = keyFactory.generatePublic(rsaPubKeySpec);
    }

    /**
     * 验证数据签名。
     *
     * @param data 原始数据（未经SHA1运算）
     * @param sign 签名数据
     * @return <code>true</code> - 验证签名成功；<br><code>false</code> - 验证签名失败。
     */
    public boolean verify(byte[] data, String sign) throws Exception {
        /* 计算数据SHA1摘要 */
        String sha1Message = MyMessageDigest.encode(data);

        Signature s = Signature.getInstance("SHA1withRSA");
        s.initVerify(verifyKey);
        // The signed input is the bytes of the string returned by MyMessageDigest.encode, in the
        // platform default charset, not the raw data. SHA1withRSA then hashes those bytes again,
        // so the signer must sign the same digest text.
        s.update(sha1Message.getBytes());

        // ByteUtil.hexString2ByteArray turns sign into bytes before checking. A mismatch returns
        // false, while a malformed signature throws.
        return s.verify(ByteUtil.hexString2ByteArray(sign));
    }
}
