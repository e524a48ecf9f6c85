package com.chinaums.dynamic.manager;

import android.content.Context;

/**
 * 对各模块的管理，包括初始化、资源回收等。
 */
public interface IDynamicManager {
    /**
     * 模块初始化
     * @param context 上下文
     */
    public void init(Context context);

    /**
     * 模块资源回收
     */
    public void destroy();
}
