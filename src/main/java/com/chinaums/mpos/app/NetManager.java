/*
 * Sends app requests to the server and routes each outcome to a RequestCallback. The TCP path in
 * request_server validates the request and shows an optional loading dialog. On an AsyncTask
 * worker thread it fills riskInfo, encodes the body with a fresh per-request key, exchanges it
 * through the shared TcpTransporter, and decodes the reply with that same key. onPostExecute then
 * dispatches the response or the caught exception by its type. File uploads instead go through
 * upLoadFile, which builds a multipart HTTP POST that request_Server runs with Commons HttpClient;
 * init must run before any TCP request because it creates the transporter.
 */
package com.chinaums.mpos.app;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.chinaums.mpos.R;
import com.chinaums.mpos.common.util.JsonUtil;
import com.chinaums.mpos.net.NoSessionException;
import com.chinaums.mpos.net.RequestCallback;
import com.chinaums.mpos.net.RequestEncoder;
import com.chinaums.mpos.net.ResponseDecoder;
import com.chinaums.mpos.net.SystemException;
import com.chinaums.mpos.net.TcpTransporter;
import com.chinaums.mpos.net.TimeoutException;
import com.chinaums.mpos.net.action.UploadFileAction;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.FileUtil;
import com.chinaums.mpos.util.JSONFixer;
import com.chinaums.mpos.util.MyLog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONObject;

public class NetManager implements IManager {

    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls still build
     * a single NetManager.
     */
    private static NetManager instance = null;
    /**
     * Shared by every TCP request and null until init runs; a request sent earlier throws
     * NullPointerException in doInBackground and reaches the callback as the generic
     * empty_response error.
     */
    private TcpTransporter transporter;

    private NetManager() {
    }

    public static synchronized NetManager getInstance() {
        if (instance == null) {
            instance = new NetManager();
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        transporter = new TcpTransporter();
    }

    @Override
    public void destroy() {

    }

    /**
     * Shows the loading dialog and lets the caller choose whether the user may cancel it.
     */
    public static void requestServer(Context context, final BaseRequest request, TIMEOUT timeout, boolean canCancel,
            Class<? extends BaseResponse> respClassT, RequestCallback callback) {
        NetManager.getInstance().request_server(context, request, timeout, respClassT, true, canCancel, callback);
    }

    /**
     * 发送请求的方法
     *
     * @param request    通信报文
     * @param timeout    超时时间标志
     * @param respClassT 应答通信报文对应的类的Class
     * @param callback   接口回调函数
     */
    public static void requestServer(Context context, final BaseRequest request, TIMEOUT timeout,
            Class<? extends BaseResponse> respClassT, RequestCallback callback) {
        // Shows the loading dialog with cancelling disabled.
        NetManager.getInstance().request_server(context, request, timeout, respClassT, true, false, callback);
    }

    public static void requestServer(Context context, final BaseRequest request,
            TIMEOUT timeout, Class<? extends BaseResponse> respClassT,
            boolean showLoading, RequestCallback callback) {
        // Lets the caller hide the loading dialog; cancelling stays disabled.
        NetManager.getInstance().request_server(context, request, timeout, respClassT, showLoading, false, callback);
    }

    public static void requestServer(Context context, final BaseRequest request,
            TIMEOUT timeout, Class<? extends BaseResponse> respClassT,
            boolean showLoading, boolean canCancel, RequestCallback callback) {
        NetManager.getInstance().request_server(context, request, timeout, respClassT, showLoading, canCancel, callback);
    }

    /**
     * An invalid request only shows the netRequestError hint and never reaches the callback.
     * Otherwise the outcome arrives as onSuccess, onError or onTimeout, or is handed to
     * SessionManager.relogin when the session has expired.
     */
    private void request_server(final Context context, final BaseRequest request,
            final TIMEOUT timeout, final Class<? extends BaseResponse> respClassT,
            final boolean showLoading, final boolean canCancel, final RequestCallback callback) {
        if (!request.validate()) {
            DialogUtil.showHint(context, R.string.netRequestError);
        } else {
            // Sixteen characters drawn with SecureRandom from code points 32 up to but not
            // including 127, so printable ASCII; the same key is used to encode this request and
            // decode its reply.
            final String requestKey = RandomStringUtils.random(16, 32, 127, false, false, null, new SecureRandom());
            // Message resource ids for the dialog: index 0 while sending, 2 while receiving, 1 for
            // any other direction; index 0 is read whenever showLoading is set.
            final int[] requestingMsg = request.getRequestingMsg();
            AsyncTask<Void, TcpTransporter.ProgressValue, Object> task = new AsyncTask<Void, TcpTransporter.ProgressValue, Object>() {

                @Override
                protected void onPreExecute() {
                    try {
                        if (showLoading) {
                            DialogUtil.showLoading(context, requestingMsg[0], canCancel);
                        }
                    } catch (Exception e1) {
                        // A failure to show the dialog becomes a hint but does not stop the
                        // request.
                        DialogUtil.showHint(context, e1.getMessage());
                    }
                }

                @Override
                protected Object doInBackground(Void... arg0) {
                    Object ret = null;
                    try {
                        // Forwards transporter progress from the worker thread to publishProgress,
                        // which delivers it to onProgressUpdate on the UI thread.
                        TcpTransporter.ProgressUpdateInterface onUpdate = new TcpTransporter.ProgressUpdateInterface() {
                            @Override
                            public void onProgressUpdate(TcpTransporter.ProgressValue pv) {
                                publishProgress(pv);
                            }
                        };

                        // 赋值riskInfo
                        request.riskInfo = request.buildRiskInfo(SessionManager.getDeviceIp());

                        byte[] data = encode(request, requestKey);
                        data = transporter.sendAndRecv(data, timeout.getValue(), onUpdate);
                        ret = decode(data, respClassT, requestKey);
                    } catch (Exception e) {
                        // Exceptions are returned rather than thrown, so onPostExecute can map
                        // each type to a callback; a failure in riskInfo building, encoding,
                        // transport or decoding all end up here.
                        ret = e;
                    }
                    return ret;
                }

                @Override
                protected void onProgressUpdate(TcpTransporter.ProgressValue... values) {
                    // With fewer than three message ids, progress is ignored and the initial text
                    // stays; only the newest value of each batch is used.
                    if (requestingMsg.length >= 3) {
                        TcpTransporter.ProgressValue lastPV = values[values.length - 1];
                        String s = lastPV.progress + "%";
                        if (lastPV.dir == TcpTransporter.Direction.SENDING) {
                            DialogUtil.updateLoading(context, requestingMsg[0], "");
                        } else if (lastPV.dir == TcpTransporter.Direction.RECEIVING) {
                            DialogUtil.updateLoading(context, requestingMsg[2], "");
                        } else {
                            DialogUtil.updateLoading(context, requestingMsg[1], "");
                        }
                    }
                }

                @Override
                protected void onPostExecute(Object result) {
                    try {
                        if (showLoading) {
                            // The dialog is closed before dispatching, so it is already gone when
                            // any callback runs.
                            DialogUtil.cancelLoading();
                        }
                        if (result != null) {
                            if (result instanceof BaseResponse) {
                                final BaseResponse resp = (BaseResponse) result;
                                boolean hasError;
                                try {
                                    // hasError itself may throw on a malformed reply; that case
                                    // reports onError with no code and the exception text, still
                                    // passing the response.
                                    hasError = resp.hasError();
                                } catch (Exception e) {
                                    MyLog.e("应答报文异常: ", e);
                                    callback.onError(context, null, e.getLocalizedMessage(), resp);
                                    return;
                                }

                                // Success is posted through runOnUiThread, which needs context to
                                // be an Activity; any other Context throws ClassCastException,
                                // which the outer catch turns into a hint instead of a callback.
                                if (hasError) {
                                    callback.onError(context, resp.getErrorCode(), resp.getErrorMsg(), resp);
                                } else {
                                    ((Activity) context).runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            callback.onSuccess(context, resp);
                                        }
                                    });
                                }
                            } else if (result instanceof TimeoutException) {
                                TimeoutException e = (TimeoutException) result;
                                MyLog.e("应答超时: " + e.getMessage());
                                callback.onTimeout(context);
                            } else if (result instanceof SystemException) {
                                SystemException e = (SystemException) result;
                                MyLog.e("系统错误: " + e.getMessage());
                                // System errors keep their own code and message but carry no
                                // response object.
                                callback.onError(context, e.getErrorCode(), e.getMessage(), null);

                            } else if (result instanceof NoSessionException) {
                                NoSessionException e = (NoSessionException) result;
                                // The retry after relogin keeps the original timeout, response
                                // class and canCancel; showLoading is not passed on.
                                MyLog.e("会话超时: " + e.getMessage());
                                // 重新登陆, 再发起请求
                                SessionManager.relogin(context, request, timeout, respClassT, canCancel, callback);
                            } else {
                                // 其他异常
                                Exception e = (Exception) result;
                                MyLog.e("其他异常: " + e.getMessage());
                                // Any other exception, including the empty-reply one from decode
                                // and the blank-body one from resolveRequestBody, is shown with
                                // the generic empty_response text rather than its own message.
                                callback.onError(context, null, MyApplication.getResString(R.string.empty_response), null);
                            }
                        } else {
                            // Reached when decode returned null without throwing.
                            MyLog.e("没有应答数据");
                            callback.onError(context, null, context.getResources().getString(R.string.comunicationEorror), null);
                        }
                    } catch (Exception e1) {
                        // Errors thrown by a callback or a dialog call land here and are only
                        // shown as a hint.
                        DialogUtil.showHint(context, e1.getMessage());
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * Serializes the request, flattens dataJson for the listed function codes, and frames it with
     * the function code and key via RequestEncoder. A body of exactly {} is sent as zero bytes.
     */
    private byte[] encode(BaseRequest request, String requestKey) throws Exception {
        String requestBody = request.toJsonString();
        requestBody = resolveRequestBody(requestBody, request.getFunctionCode());
        MyLog.d("请求报文: {}", requestBody);
        byte[] data = RequestEncoder.encode("{}".equals(requestBody) ? new byte[0] : requestBody.getBytes("UTF-8"),
                request.getFunctionCode(), requestKey);
        return data;
    }

    /**
     * Unframes the reply with the request's own key and parses the trimmed UTF-8 JSON into
     * respClassT; a null or zero-length payload throws, which surfaces as the empty_response
     * error.
     */
    private <T extends BaseResponse> T decode(byte[] data, Class<T> respClassT, String requestKey) throws Exception {
        byte[] jsonData = ResponseDecoder.decode(data, requestKey);
        if (jsonData == null || jsonData.length == 0) {
            throw new Exception(MyApplication.getResString(R.string.empty_response));
        }

        String jsonStr = new String(jsonData, "UTF-8").trim();
        MyLog.d("应答报文: {}", jsonStr);

        T resp = BaseResponse.fromJsonString(jsonStr, respClassT);

        return resp;
    }

    /**
     * Values are in milliseconds, the unit HttpClient's connection timeout uses: NORMAL gives 30 *
     * 1000 = 30000 ms. They go to sendAndRecv on the TCP path and to the connection timeout on the
     * upload path.
     */
    public enum TIMEOUT {
        FAST(10 * 1000),
        NORMAL(30 * 1000),
        SLOW(60 * 1000),
        VERY_SLOW(90 * 1000);

        private int value;

        TIMEOUT(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }
    }

    //========================================= HTTP POST 请求  =========================================
    private void request_Server(final Context context, final BaseRequest request,
            final TIMEOUT timeout, final Class<? extends BaseResponse> respClassT,
            final RequestCallback callback, final boolean showLoading) {
        // Upload counterpart of request_server: doInBackground casts the request to
        // UploadFileRequest and runs its post, so that field must have been set by upLoadFile.
        // Here the dialog can never be cancelled.
        if (!request.validate()) {
            DialogUtil.showHint(context, R.string.netRequestError);
        } else {
            final int[] requestingMsg = request.getRequestingMsg();
            AsyncTask<Void, TcpTransporter.ProgressValue, Object> task = new AsyncTask<Void, TcpTransporter.ProgressValue, Object>() {

                @Override
                protected void onPreExecute() {
                    try {
                        if (showLoading) {
                            DialogUtil.showLoading(context, requestingMsg[0], false);
                        }
                    } catch (Exception e1) {
                        DialogUtil.showHint(context, e1.getMessage());
                    }
                }

                @Override
                protected Object doInBackground(Void... arg0) {
                    // The finally block releases the POST's connection whether the exchange
                    // succeeds or throws.
                    try {
                        HttpClient client = new HttpClient();
                        // The timeout is applied to connecting only.
                        client.getHttpConnectionManager().getParams().setConnectionTimeout(timeout.getValue());

                        int statusCode = client.executeMethod(((UploadFileAction.UploadFileRequest) request).post);
                        // Any status other than 200 becomes a generic exception and is reported
                        // through the empty_response branch.
                        if (statusCode != HttpStatus.SC_OK) {
                            throw new Exception(MyApplication.getResString(R.string.empty_response));
                        } else {
                            // Encoding the body string as ISO-8859-1 maps each char back to a
                            // single byte; decoding those bytes as UTF-8 recovers UTF-8 text that
                            // had been read as Latin-1.
                            String response = new String(((UploadFileAction.UploadFileRequest) request).post.getResponseBodyAsString().getBytes("ISO-8859-1"), "UTF-8");
                            response = JSONFixer.fixJsonKeys(response);
                            // The reply is always parsed as UploadFileResponse, whatever class
                            // respClassT names.
                            return new Gson().fromJson(response, UploadFileAction.UploadFileResponse.class);
                        }
                    } catch (Exception ex) {
                        return ex;
                    } finally {
                        ((UploadFileAction.UploadFileRequest) request).post.releaseConnection();
                    }
                }

                @Override
                protected void onProgressUpdate(TcpTransporter.ProgressValue... values) {
                    if (requestingMsg.length >= 3) {
                        TcpTransporter.ProgressValue lastPV = values[values.length - 1];
                        if (lastPV.dir == TcpTransporter.Direction.SENDING) {
                            DialogUtil.updateLoading(context, requestingMsg[0], "");
                        } else if (lastPV.dir == TcpTransporter.Direction.RECEIVING) {
                            DialogUtil.updateLoading(context, requestingMsg[2], "");
                        } else {
                            DialogUtil.updateLoading(context, requestingMsg[1], "");
                        }
                    }
                }

                @Override
                protected void onPostExecute(Object result) {
                    try {
                        if (showLoading) {
                            DialogUtil.cancelLoading();
                        }
                        if (result != null) {
                            if (result instanceof BaseResponse) {
                                UploadFileAction.UploadFileResponse resp = (UploadFileAction.UploadFileResponse) result;
                                boolean hasError = false;
                                try {
                                    // success is text; parseBoolean yields true only for "true" in
                                    // any letter case and false for anything else, including null.
                                    hasError = Boolean.parseBoolean(resp.success);
                                } catch (Exception e) {
                                    callback.onError(context, null, MyApplication.getResString(R.string.empty_response), null);
                                }

                                // A success value of true leads to onSuccess with the response;
                                // any other value leads to onError with the response's error
                                // message and no response object.
                                if (!hasError) {
                                    callback.onError(context, null, resp.getErrorMsg(), null);
                                } else {
                                    callback.onSuccess(context, resp);
                                }
                            } else if (result instanceof TimeoutException) {
                                TimeoutException e = (TimeoutException) result;
                                MyLog.e("应答超时: " + e.getMessage());
                                callback.onTimeout(context);
                            } else if (result instanceof SystemException) {
                                SystemException e = (SystemException) result;
                                MyLog.e("系统错误: ", e);
                                // Unlike the TCP path, the error code is not forwarded.
                                callback.onError(context, null, e.getMessage(), null);
                            } else if (result instanceof NoSessionException) {
                                NoSessionException e = (NoSessionException) result;
                                // After relogin the upload is retried with canCancel set to false.
                                MyLog.e("会话超时: " + e.getMessage());
                                // 重新登陆, 再发起请求
                                SessionManager.relogin(context, request, timeout, respClassT, false, callback);
                            } else {
                                // 其他异常
                                Exception e = (Exception) result;
                                MyLog.e("其他异常: " + e.getMessage());
                                callback.onError(context, null, MyApplication.getResString(R.string.empty_response), null);
                            }
                        } else {
                            MyLog.e("没有应答数据");
                            callback.onError(context, null, context.getResources().getString(R.string.comunicationEorror), null);
                        }
                    } catch (Exception e1) {
                        DialogUtil.showHint(context, e1.getMessage());
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * Builds the multipart POST for request.filePath and hands it to request_Server with the
     * loading dialog shown. The query string appends branchCode, businessId and uuid to uploadURL
     * as they are, and request.post is replaced by this new method.
     */
    public static void upLoadFile(final Context context, final UploadFileAction.UploadFileRequest request,
            TIMEOUT timeout, Class<UploadFileAction.UploadFileResponse> respClassT, RequestCallback callback) {
        PostMethod filePost = new PostMethod(
                request.uploadURL + "?branchCode=" + request.branchCode + "&businessId=" + request.businessId + "&uuid=" + request.uuid);
        try {
            // Only paths accepted by FileUtil.isPitrue get a FilePart, named after the file's own
            // name; the accepted parts are packed without gaps.
            Part[] parts = new Part[request.filePath.length];
            int count = 0;
            for (int i = 0; i < request.filePath.length; i++) {
                if (FileUtil.isPitrue(request.filePath[i])) {
                    File targetFile = new File(request.filePath[i]);
                    parts[count++] = new FilePart(targetFile.getName(), targetFile);
                }
            }
            // Arrays.copyOf trims the unused slots: with three paths of which two are accepted,
            // the entity gets two parts; with none accepted it has no parts but is still sent.
            filePost.setRequestEntity(new MultipartRequestEntity(Arrays.copyOf(parts, count), filePost.getParams()));
            request.post = filePost;

            NetManager.getInstance().request_Server(context, request, timeout, respClassT, callback, true);
        } catch (FileNotFoundException e) {
            DialogUtil.showHint(context, R.string.filePathNoFound);
            e.printStackTrace();
        }
    }

    /**
     * Blank input throws. For the three listed function codes with a dataJson field, each dataJson
     * key missing from the top level is copied up, and once any key is copied dataJson is dropped.
     * Example: {"a":1,"dataJson":{"b":2}} becomes {"a":1,"b":2}. If every dataJson key already
     * exists at the top level, the body is returned unchanged with dataJson kept.
     */
    private String resolveRequestBody(String requestBody, String functionCode) throws Exception {
        if (Common.isBlank(requestBody)) {
            throw new Exception("通讯报文异常");
        }
        JSONObject jsonObject = JsonUtil.getJsonObject(requestBody);
        List<String> httpTypeList = Arrays.asList(new String[]{"81010002", "81010003", "81010001"});//http请求的service
        if (Common.hasValue(functionCode) && httpTypeList.contains(functionCode) && jsonObject.has("dataJson")) {
            Object dataJson = jsonObject.get("dataJson");
            // dataJson may be a nested object or a string; its toString text is parsed either way.
            JSONObject paramsObject = JsonUtil.getJsonObject(dataJson.toString());
            Iterator<?> keys = paramsObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (!jsonObject.has(key)) {
                    jsonObject.put(key, paramsObject.get(key));
                    jsonObject.remove("dataJson");
                    // The body is reserialized only inside the copy branch, so the original text
                    // is returned when nothing was copied.
                    requestBody = jsonObject.toString();
                }
            }
        }
        return requestBody;
    }


}
