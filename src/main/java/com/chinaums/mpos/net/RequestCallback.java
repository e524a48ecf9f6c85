package com.chinaums.mpos.net;

import android.content.Context;

import com.chinaums.mpos.net.base.BaseResponse;

public interface RequestCallback {

    /**
     * 请求成功时调用的回调函数
     *
     * @param ctx 调用请求的activity
     * @param resp 服务返回的响应数据，可在其内部的二进制数据中解析出自定义响应
     */
    void onSuccess(Context ctx, BaseResponse resp);

    /**
     * 请求失败时调用的回调函数
     *
     * @param ctx 调用请求的activity
     * @param errCode 错误码
     * @param errMsg 错误信息
     * @param resp 服务返回的响应数据，可在其内部获取自定义错误信息
     */
    void onError(Context ctx, String errCode, String errMsg, BaseResponse resp);

    /**
     * 请求超时时调用的回调函数
     *
     * @param ctx 调用请求的activity
     */
    void onTimeout(Context ctx);
}
