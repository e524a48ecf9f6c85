/*
 * Describes an HTTP request of the dynamic module: a completeness check, the progress message
 * resource ids, and the parameters HttpTransporter sends.
 */
package com.chinaums.dynamic.net.base;

import com.chinaums.dynamic.net.HttpTransporter;

/**
 * 动态化模块的http请求
 */
public interface IHttpRequest {

    /**
     * 请求参数是否完整
     */
    boolean validate();

    /**
     * 请求中提示信息的资源id: 发送中、等待中、接收中
     */
    int[] getRequestingMsg();

    HttpTransporter.RequestParam getRequestParam();
}
