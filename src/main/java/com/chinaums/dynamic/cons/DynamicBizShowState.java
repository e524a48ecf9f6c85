package com.chinaums.dynamic.cons;

/**
 * 业务的显示状态
 */
public enum DynamicBizShowState {

    /** 未准备 */
    UNKNOWN,

    /** 可用 */
    NORMAL,

    /** 准备失败，不可用 */
    UNAVAILABLE
}
