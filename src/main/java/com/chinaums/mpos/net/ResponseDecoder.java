/*
 * Checks and decrypts a reply to a request built by RequestEncoder. removeDataHeader parses the
 * fixed header, stores the returned session id and throws on a non-success result code. decode
 * then reads the encrypted body, recomputes its MAC, and compares it with the 8 bytes that follow
 * before decrypting.
 */
package com.chinaums.mpos.net;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.SecurityManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.util.ByteUtil;
import com.chinaums.mpos.util.MyLog;

import java.nio.ByteBuffer;

public class ResponseDecoder {
    private static final String COMMON_SUCCEED = "00000000";//普通交易成功
    private static final String NO_SESSION = "11000001";//超时无操作，session失效
    private static final String ENCODING_UTF_8 = "UTF-8";

    public static byte[] decode(byte[] data, String time) throws Exception {
        byte[] wkKey;
        byte[] macKey;
        // Key choice mirrors RequestEncoder; before login, the time string used for the request is
        // needed to derive matching keys, and nothing is stored here.
        if (SessionManager.hasLogin()) {
            wkKey = SecurityManager.getWorkingKey();
            macKey = SecurityManager.getMacKey();
        } else {
            wkKey = MposLib.genWKey(time);
            macKey = MposLib.genMKey(time);
        }
        ByteBuffer dataBody;
        byte[] dataReportEncrypt;
        byte[] signedEncryptData = new byte[1024];
        dataBody = ResponseDecoder.removeDataHeader(data);
        dataReportEncrypt = ByteUtil.getDataWithLength(dataBody);
        byte[] macCalData = new byte[8];
        // The MAC covers at most the first 1024 encrypted bytes, matching the encoder; with an
        // empty body, the computed value stays the newly allocated 8-byte array.
        if (dataReportEncrypt.length > 1024) {
            ByteBuffer bufferEncryptData = ByteBuffer.wrap(dataReportEncrypt);
            bufferEncryptData.get(signedEncryptData);
            macCalData = MposLib.mac(signedEncryptData, macKey);
        } else if (dataReportEncrypt.length != 0) {
            macCalData = MposLib.mac(dataReportEncrypt, macKey);
        }
        byte[] macData = new byte[8];
        dataBody.get(macData);
        boolean succMac = true;
        // Only the first 8 bytes are compared; any difference raises the checkResponseError
        // message before decryption is attempted.
        for (int i = 0; i < 8; i++) {
            if (macCalData[i] != macData[i]) {
                succMac = false;
                break;
            }
        }
        if (!succMac) {
            throw new Exception(MyApplication.active_context.getResources().getString(R.string.checkResponseError));
        }
        return dataReportEncrypt.length > 0 ? MposLib.decrypt(dataReportEncrypt, wkKey) : new byte[0];
    }

    /**
     * Consumes a 56-byte fixed part (4 version, 8 function, 32 session id, 8 result code, 4 info
     * length) plus the info text, leaving the buffer at the body. A shorter input throws
     * BufferUnderflowException.
     */
    private static ByteBuffer removeDataHeader(byte[] response) throws Exception {
        byte[] dataVersion = new byte[4];
        byte[] dataFunction = new byte[8];
        byte[] dataSessionID = new byte[32];
        byte[] dataResult = new byte[8];
        byte[] lengthDataResultInfo = new byte[4];

        ByteBuffer buffer = ByteBuffer.wrap(response);
        buffer.get(dataVersion);
        new String(dataVersion, ENCODING_UTF_8).trim();

        buffer.get(dataFunction);
        new String(dataFunction, ENCODING_UTF_8).trim();

        buffer.get(dataSessionID);
        // The session id is stored before the result code is checked, so it is updated even for
        // error replies.
        SessionManager.updateSessionId(new String(dataSessionID, ENCODING_UTF_8).trim());

        buffer.get(dataResult);
        String tagResult = new String(dataResult, ENCODING_UTF_8).trim();

        buffer.get(lengthDataResultInfo);
        int lengthTemp = ByteUtil.bytesToInt(lengthDataResultInfo);
        // Rejects a negative or oversized info length before allocating, so a corrupt length
        // cannot ask for more bytes than remain.
        if (lengthTemp < 0 || lengthTemp > buffer.remaining()) {
            throw new Exception(MyApplication.active_context.getResources().getString(R.string.checkResponseError));
        }
        byte[] dataAvailable = new byte[lengthTemp];
        buffer.get(dataAvailable);
        String tagResultInfo = new String(dataAvailable, ENCODING_UTF_8).trim();
        MyLog.d("tagResult=" + tagResult + ",tagResultInfo=" + tagResultInfo);
        if (tagResult.equals(NO_SESSION)) {
            throw new NoSessionException(tagResultInfo);
        }
        if (!tagResult.equals(COMMON_SUCCEED)) {
            throw new SystemException(tagResult, tagResultInfo);
        }
        return buffer;
    }
}
