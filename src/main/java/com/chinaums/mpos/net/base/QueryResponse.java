package com.chinaums.mpos.net.base;

/**
 * 查询类接口（81010002、81010004）应答根类
 */
public abstract class QueryResponse extends NormalResponse {
}
