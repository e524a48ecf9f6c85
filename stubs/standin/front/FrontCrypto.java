// Stand-in for the front server: the libmpos crypto of src/main/c/mpos.c written again in Java, so both ends agree.
package standin.front;

import com.chinaums.mpos.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Same choices as mpos.c: keys are the first 16 bytes of SHA-256(time || 0x01) (working key) and
 * SHA-256(time || 0x02) (MAC key); 3DES K1|K2|K1 in CBC mode with a zero IV and no padding of its
 * own (ByteUtil.addPadding pads, as MposLib does); the MAC is the last block of that encryption;
 * RSA is PKCS#1 v1.5, one modulus-sized block per chunk.
 */
final class FrontCrypto {

    private FrontCrypto() {
    }

    static byte[] genWKey(String time) throws Exception {
        return genKey(time, 0x01);
    }

    static byte[] genMKey(String time) throws Exception {
        return genKey(time, 0x02);
    }

    private static byte[] genKey(String time, int label) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(time.getBytes(StandardCharsets.UTF_8));
        md.update((byte) label);
        return Arrays.copyOf(md.digest(), 16);
    }

    /** Like MposLib.encrypt: pads, then encrypts. */
    static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return tdes(ByteUtil.addPadding(data), key, Cipher.ENCRYPT_MODE);
    }

    /** Like MposLib.decrypt: the padding stays in the result. */
    static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return tdes(data, key, Cipher.DECRYPT_MODE);
    }

    /** Like MposLib.mac: pads, then keeps the last 3DES-CBC block. */
    static byte[] mac(byte[] data, byte[] key) throws Exception {
        byte[] enc = tdes(ByteUtil.addPadding(data), key, Cipher.ENCRYPT_MODE);
        return Arrays.copyOfRange(enc, enc.length - 8, enc.length);
    }

    private static byte[] tdes(byte[] data, byte[] key, int mode) throws Exception {
        byte[] k = new byte[24];
        System.arraycopy(key, 0, k, 0, 16);
        System.arraycopy(key, 0, k, 16, 8);
        Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
        return c.doFinal(data);
    }

    /** Reads a PKCS#8 private key in PEM text (the BEGIN/END lines are skipped). */
    static PrivateKey privateKey(String pem) throws Exception {
        String b64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(b64)));
    }

    /** Undoes MposLib.rsa_encrypt, which encrypts chunk by chunk and joins the blocks. */
    static byte[] rsaDecrypt(byte[] data, PrivateKey key) throws Exception {
        int block = (((RSAPrivateKey) key).getModulus().bitLength() + 7) / 8;
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            c.init(Cipher.DECRYPT_MODE, key);
            out.write(c.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }
}
