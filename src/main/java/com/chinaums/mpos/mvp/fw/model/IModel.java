package com.chinaums.mpos.mvp.fw.model;

/**
 * MVP模式中的Model标识接口，要求每一个具体的Model实现都必须实现此接口
 */

public interface IModel {
}
