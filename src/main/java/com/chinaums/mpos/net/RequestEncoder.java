/*
 * Builds the encrypted request frame for the front server. encode makes a fixed 44-character text
 * header from the protocol version, function tag and session id. encryptAndSign then encrypts the
 * payload, appends a MAC, adds an RSA-encrypted copy of the time string when not logged in, and
 * length-wraps the whole frame. Before login the keys are derived from the time string, so
 * ResponseDecoder.decode must receive the same time to read the reply.
 */
package com.chinaums.mpos.net;

import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.SecurityManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.util.ByteUtil;
import com.chinaums.mpos.util.MyLog;

import java.nio.ByteBuffer;

public class RequestEncoder {
    private static final String ENCODING_UTF_8 = "UTF-8";

    private static byte[] encryptAndSign(byte[] dataHeader, byte[] dataFunction, String time) throws Exception {
        byte[] wkKey;
        byte[] macKey;
        // After login the stored session keys are reused; before login, fresh keys are derived
        // from time and saved as the session keys.
        if (SessionManager.hasLogin()) {
            wkKey = SecurityManager.getWorkingKey();
            macKey = SecurityManager.getMacKey();
        } else {
            wkKey = MposLib.genWKey(time);
            macKey = MposLib.genMKey(time);
            SecurityManager.setSessionKey(wkKey, macKey);
        }
        byte[] dataReportEncrypt;
        // An empty payload stays empty, so no MAC is computed and the MAC part of the frame is
        // empty too.
        if (dataFunction.length != 0) {
            dataReportEncrypt = MposLib.encrypt(dataFunction, wkKey);
        } else {
            dataReportEncrypt = new byte[0];
        }
        byte[] dataSigned;
        byte[] signedEncryptData = new byte[1024];
        // Only the first 1024 encrypted bytes are covered by the MAC; ResponseDecoder applies the
        // same limit when it checks the reply.
        if (dataReportEncrypt.length > 1024) {
            ByteBuffer buffer = ByteBuffer.wrap(dataReportEncrypt);
            buffer.get(signedEncryptData);
            dataSigned = MposLib.mac(signedEncryptData, macKey);
        } else {
            if (dataReportEncrypt.length != 0) {
                dataSigned = MposLib.mac(dataReportEncrypt, macKey);
            } else {
                dataSigned = new byte[0];
            }
        }
        byte[][] dataEncrypt = new byte[2][];
        dataEncrypt[0] = ByteUtil.getIntegrationBytesWithLength(dataReportEncrypt);
        if (dataSigned.length != 0) {
            dataEncrypt[1] = dataSigned;
        } else {
            dataEncrypt[1] = new byte[0];
        }
        byte[] dataFunctionEncrypt = ByteUtil.getIntegrationBytes(dataEncrypt);
        byte[][] data = new byte[][]{dataHeader, dataFunctionEncrypt};
        byte[] dataIntegration = ByteUtil.getIntegrationBytes(data);
        byte[] encryptKeyData;
        // A logged-in request carries an empty key block; otherwise the time string is
        // RSA-encrypted with the configured modulus, exponent and modulus length.
        if (SessionManager.hasLogin()) {
            encryptKeyData = new byte[0];
        } else {
            String nCer = ConfigManager.getProperty("front.n.cer");
            String eCer = ConfigManager.getProperty("front.e.cer");
            // A missing or non-numeric front.mod.len makes parseInt throw NumberFormatException.
            int modLen = Integer.parseInt(ConfigManager.getProperty("front.mod.len"));
            encryptKeyData = MposLib.rsa_encrypt(time.getBytes(ENCODING_UTF_8), nCer, eCer, modLen);
        }
        byte[][] dataAddKey = new byte[][]{dataIntegration, ByteUtil.getIntegrationBytesWithLength(encryptKeyData)};
        byte[] dataIntegrationAddKey = ByteUtil.getIntegrationBytes(dataAddKey);

        byte[] sendComet;
        sendComet = ByteUtil.getIntegrationBytesWithLength(dataIntegrationAddKey);
        if (ConfigManager.isDebug()) {
            MyLog.d("Raw data: {}", ByteUtil.byteArray2HexString(sendComet));
        }
        return sendComet;
    }

    public static byte[] encode(byte[] requestData, String tagFunction, String time) throws Exception {
        byte[] dataHeader = getDataHeader(tagFunction);

        return encryptAndSign(dataHeader, requestData, time);
    }
    private static byte[] getDataHeader(String tagFunction) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getFixedLengthString(ConfigManager.getProperty("front.protocol.version"), 4));
        buffer.append(getFixedLengthString(tagFunction, 8));
        buffer.append(getFixedLengthString(SessionManager.getSessionId(), 32));
        String strData = buffer.toString();
        // getBytes uses the platform default charset, so the 44-character header is 44 bytes only
        // while all three values are single-byte characters.
        return strData.getBytes();
    }
    /**
     * Pads with spaces or truncates to exactly length characters, and null becomes all spaces. For
     * length 8, "ABC" gives "ABC" plus five spaces and "ABCDEFGHIJ" gives "ABCDEFGH".
     */
    private static String getFixedLengthString(String s, int length) {
        if (s == null) {
            s = repeatString(" ", length);
        } else if (s.length() > length) {
            s = s.substring(0, length);
        } else if (s.length() < length) {
            s += repeatString(" ", length - s.length());
        }
        return s;
    }
    private static String repeatString(String s, int n) {
        StringBuffer buf = new StringBuffer(s.length() * n);
        while (n-- > 0) {
            buf.append(s);
        }
        return buf.toString();
    }
}
