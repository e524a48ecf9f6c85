package com.chinaums.mpos.net.base;

/**
 * 冲正类接口（81010005）应答根类
 */
public abstract class ReverseResponse extends NormalResponse {
}
