package com.chinaums.mpos.mvp.fw.bean;

/**
 * MVP模式中的Bean标识接口
 */

public interface IBean {
}
