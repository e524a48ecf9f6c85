/*
 * Queues every pack on one background thread, so packs are prepared or refreshed one at a time in
 * submission order while process and refresh return at once. An exception escaping a pack is
 * logged and turned into an onError call for that pack.
 */
package com.chinaums.dynamic.download.process;

import com.chinaums.dynamic.download.model.AbsPack;
import com.chinaums.dynamic.util.MyDynBizLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程中依次准备或刷新资源包, 每个包的结果都通知给监听.
 */
public class ResourceAsyncProcessor {

    /**
     * With a single worker, a slow download delays every pack queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 准备(校验、下载、解压)资源包.
     */
    public void process(AbsPack pack, ResourceManagerListener listener) {
        execute(pack, listener, false);
    }

    /**
     * 刷新资源包.
     */
    public void refresh(AbsPack pack, ResourceManagerListener listener) {
        execute(pack, listener, true);
    }

    private void execute(final AbsPack pack, final ResourceManagerListener listener, final boolean isRefresh) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isRefresh) {
                        pack.refresh(listener);
                    } else {
                        pack.prepare(listener);
                    }
                } catch (Exception e) {
                    MyDynBizLog.e("处理资源包出错.", e);
                    // Keeps the listener informed of this pack even when prepare or refresh throws
                    // instead of calling back.
                    listener.onError(pack, true, e.getMessage(), e);
                }
            }
        });
    }
}
