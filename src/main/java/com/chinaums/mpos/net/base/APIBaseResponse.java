package com.chinaums.mpos.net.base;

/**
 * 后台接口响应数据
 * 
 */
public class APIBaseResponse extends NormalResponse {
}
