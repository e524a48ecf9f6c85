/*
 * Sends a validated request on a background AsyncTask through one shared HttpTransporter, decodes
 * the UTF-8 JSON reply into a caller-chosen response class and reports the outcome to a
 * RequestCallback on the UI thread. The static requestServer overloads route to the singleton's
 * _requestServer. That method optionally shows a loading dialog, relays transfer progress to it,
 * and maps the result or exception to onSuccess or onError. init must run first to create the
 * transporter; otherwise the background call fails and the callback receives an error.
 */
package com.chinaums.dynamic.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.chinaums.dynamic.cons.DynamicConst;
import com.chinaums.dynamic.net.HttpTransporter;
import com.chinaums.dynamic.net.HttpTransporter.Direction;
import com.chinaums.dynamic.net.HttpTransporter.ProgressUpdateInterface;
import com.chinaums.dynamic.net.HttpTransporter.ProgressValue;
import com.chinaums.dynamic.net.RequestCallback;
import com.chinaums.dynamic.net.base.IHttpRequest;
import com.chinaums.dynamic.net.base.IHttpResponse;
import com.chinaums.dynamic.util.JsonUtil;
import com.chinaums.dynamic.util.MyDynBizLog;

import java.io.InterruptedIOException;
import java.net.ConnectException;

/**
 * 网络管理类
 */
public class HttpNetManager implements IDynamicManager {
    private static HttpNetManager instance;

    /**
     * Timeout presets in milliseconds, passed unchanged to sendAndRecv; for example NORMAL gives
     * 30000.
     */
    public enum TIMEOUT {
        /**
         * 10秒
         */
        FAST(10000),
        /**
         * 30秒
         */
        NORMAL(30000),
        /**
         * 60秒
         */
        SLOW(60000),
        /**
         * 90秒
         */
        VERY_SLOW(90000);

        private int value;

        private TIMEOUT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Created only in init and shared by every request from this singleton; it is null until init
     * runs.
     */
    private HttpTransporter transporter;

    private HttpNetManager() {
    }

    /**
     * 得到网络管理实例对象。
     *
     * @return 本类的实例对象
     */
    public static synchronized HttpNetManager getInstance() {
        if (instance == null) {
            instance = new HttpNetManager();
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        transporter = new HttpTransporter();
    }

    /**
     * 发送请求到服务器，并接收响应报文。
     *
     * @param context       上下文环境
     * @param request       请求对象
     * @param timeout       超时时间
     * @param respClassT    应答报文的json对应的JavaBean类型
     * @param callback      交易请求应答回调接口
     */
    public static void requestServer(Context context, IHttpRequest request, TIMEOUT timeout, Class<? extends IHttpResponse> respClassT,
                                     RequestCallback callback) {
        // This overload always shows the loading dialog.
        getInstance()._requestServer(context, request, timeout, respClassT, true, callback);
    }

    /**
     * 发送请求到服务器，并接收响应报文。
     *
     * @param context       上下文环境
     * @param request       请求对象
     * @param timeout       超时时间
     * @param respClassT    应答报文的json对应的JavaBean类型
     * @param showLoading   加载进度条对话框是否显示
     * @param callback      交易请求应答回调接口
     */
    public static void requestServer(Context context, IHttpRequest request, TIMEOUT timeout, Class<? extends IHttpResponse> respClassT,
                                     boolean showLoading, RequestCallback callback) {
        getInstance()._requestServer(context, request, timeout, respClassT, showLoading, callback);
    }

    private <T extends IHttpResponse> void _requestServer(final Context context, final IHttpRequest request, final TIMEOUT timeout,
                                                          final Class<T> respClassT, final boolean showLoading, final RequestCallback callback) {

        // An invalid request only shows a hint: no task starts and the callback is never called.
        if (!request.validate()) {
            try {
                DynamicDialogManager.getInstance().showHint(context, DynamicConst.Message.NET_REQUEST_ERROR);
            } catch (Exception e) {
                MyDynBizLog.e("", e);
            }
            return;
        }

        // Index 0 is the text while sending, 2 the text while receiving and 1 the text for any
        // other direction. onPreExecute reads only index 0, while progress updates need at least
        // three entries.
        final int[] requestingMsg = request.getRequestingMsg();

        AsyncTask<Void, ProgressValue, Object> task = new AsyncTask<Void, ProgressValue, Object>() {
            //执行异步前
            @Override
            protected void onPreExecute() {
                try {
                    if (showLoading) {
                        DynamicDialogManager.getInstance().showLoading(context, requestingMsg[0], false);
                    }
                } catch (Exception e) {
                    // An error here, including an empty requestingMsg array, becomes a hint and
                    // the task still runs.
                    DynamicDialogManager.getInstance().showHint(context, e.getMessage());
                }
            }

            //执行异步
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // Progress reported by the transporter on the worker thread is forwarded
                    // through publishProgress, so onProgressUpdate can touch the dialog on the UI
                    // thread.
                    ProgressUpdateInterface inter = new ProgressUpdateInterface() {
                        @Override
                        public void onProgressUpdate(ProgressValue pv) {
                            publishProgress(pv);
                        }
                    };

                    //向服务器发送请求
                    byte[] recv = transporter.sendAndRecv(request.getRequestParam(), timeout.getValue(), inter);

                    //解码应答
                    T resp = decode(recv, respClassT);

                    // Success yields the decoded response. Any exception, including the
                    // NullPointerException from a transporter never created by init, is returned
                    // as the result, so onPostExecute can classify it.
                    return resp;
                } catch (Exception ex) {
                    return ex;
                }
            }

            //异步进度更新
            @Override
            protected void onProgressUpdate(ProgressValue... values) {
                try {
                    // With fewer than three messages, progress is ignored. Otherwise only the
                    // newest value is used, since AsyncTask may deliver several at once.
                    if (requestingMsg.length >= 3) {
                        ProgressValue pv = values[values.length-1];
                        String strProg = pv.progress + "%";
                        if (pv.dir == Direction.Sending) {
                            DynamicDialogManager.getInstance().updateLoading(context, requestingMsg[0], "");
                        } else if(pv.dir == Direction.Receiving) {
                            DynamicDialogManager.getInstance().updateLoading(context, requestingMsg[2], "");
                        } else {
                            DynamicDialogManager.getInstance().updateLoading(context, requestingMsg[1], "");
                        }
                    }
                } catch (Exception e) {
                    MyDynBizLog.e("", e);
                }
            }

            //执行异步后
            @Override
            protected void onPostExecute(Object result) {
                try {
                    if (showLoading) {
                        // The dialog is dismissed before any callback runs.
                        DynamicDialogManager.getInstance().cancelLoading();
                    }
                    boolean bErrFlag = false;
                    if (result != null) {
                        if (result instanceof IHttpResponse) {
                            IHttpResponse resp = (IHttpResponse) result;
                            // If hasError throws, onError is called with a null code and the
                            // exception's message, still passing the response.
                            try {
                                bErrFlag = resp.hasError();
                            } catch (Exception e) {
                                MyDynBizLog.e("应答报文异常: ", e);
                                callback.onError(context, null, e.getLocalizedMessage(), resp);
                                return;
                            }
                            if (bErrFlag) {
                                //应答中的错误信息
                                callback.onError(context, resp.getErrorCode(), resp.getErrorMsg(), resp);
                                return;
                            }

                            //应答正常返回
                            callback.onSuccess(context, resp);
                        } else {
                            // ConnectException maps to the network message, and
                            // InterruptedIOException, which includes SocketTimeoutException, maps
                            // to the timeout message. Every other exception, including the
                            // empty-reply exception from decode, reports EMPTY_RESPONSE.
                            if (result instanceof ConnectException) {
                                //网络异常
                                MyDynBizLog.e("网络异常: ", result);
                                callback.onError(context, null, "网络异常。", null);
                            } else if (result instanceof InterruptedIOException) {
                                //通讯超时
                                MyDynBizLog.e("网络通讯超时: ", result);
                                callback.onError(context, null, "网络通讯超时。", null);
                            } else { //Exception
                                Exception e = (Exception) result;
                                MyDynBizLog.e("其他异常: ", e);

                                //应答为空
                                callback.onError(context, null, DynamicConst.Message.EMPTY_RESPONSE, null);
                            }
                        }
                    } else {
                        //错误，没有应答数据
                        MyDynBizLog.e("没有应答数据");
                        // Reached only when decode returned null, because the worker otherwise
                        // returns a response or a non-null exception.
                        callback.onError(context, null, DynamicConst.Message.COMUNICATION_EORROR, null);
                    }
                } catch (Exception e) {
                    // Exceptions thrown by the callback itself end up here and are shown as a
                    // hint.
                    DynamicDialogManager.getInstance().showHint(context, e.getMessage());
                }
            }
        };

        //执行异步
        task.execute();
    }

    private <T extends IHttpResponse> T decode(byte[] recv, Class<T> respClassT) throws Exception {
        // A null or zero-length reply throws with the EMPTY_RESPONSE message, which onPostExecute
        // reports through its generic exception branch.
        if (recv == null || recv.length == 0) {
            throw new Exception(DynamicConst.Message.EMPTY_RESPONSE);
        }

        //应答报文字符串
        String strResp = new String(recv, "UTF-8").trim();
        // The text is decoded as UTF-8 and trimmed first, so whitespace around the JSON never
        // reaches the parser.
        MyDynBizLog.d("应答报文: {}", strResp);

        //解析应答报文JSON格式
        T resp = JsonUtil.fromJsonString(strResp, respClassT);
        // Whatever JsonUtil yields is returned as is; a null here sends onPostExecute to its
        // no-data branch.
        return resp;
    }

    @Override
    public void destroy() {
    }
}
