/*
 * Counts per-pack callbacks for one batch. doInit must run before any pack reports, because each
 * onUpdated or onError advances a shared counter that is compared with the total. Errors are also
 * tallied on their own, progress is given as a whole percentage, and onFinish fires when the count
 * reaches the total.
 */
package com.chinaums.dynamic.download.process;

import com.chinaums.dynamic.download.model.AbsPack;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一批资源包的监听. doInit 给出包数, 每个包结束(成功或出错)时计数, 全部结束后调用 onFinish.
 */
public abstract class ResourceManagerMultiListener implements ResourceManagerListener {

    private final AtomicInteger total = new AtomicInteger();
    private final AtomicInteger finishCount = new AtomicInteger();
    private final AtomicInteger errorCount = new AtomicInteger();

    public void doInit(int total) {
        this.total.set(total);
        finishCount.set(0);
        errorCount.set(0);
        // An empty batch finishes immediately, since no pack will call back.
        if (total <= 0) {
            onFinish();
        }
    }

    public AtomicInteger getErrorCount() {
        return errorCount;
    }

    public void sendUnableProcessError(String errorInfo, Exception e) {
        onUnableProcessError(errorInfo, e);
    }

    @Override
    public void onUpdated(AbsPack absPack) {
        finishOne();
    }

    @Override
    public void onError(AbsPack absPack, boolean isStop, String errorMsg, Exception ex) {
        errorCount.incrementAndGet();
        finishOne();
    }

    private void finishOne() {
        int count = finishCount.incrementAndGet();
        int all = total.get();
        if (all > 0) {
            // Integer percentage rounded down, e.g. 2 of 3 gives 200 / 3 = 66; the check avoids
            // dividing by zero.
            onTotalProgress(count * 100 / all);
        }
        // Equality rather than >= means onFinish runs once, and callbacks beyond the total never
        // trigger it again.
        if (count == all) {
            onFinish();
        }
    }

    /**
     * 总体进度(0-100)
     */
    protected abstract void onTotalProgress(int progress);

    /**
     * 所有包都已结束
     */
    protected abstract void onFinish();

    /**
     * 整批无法处理
     */
    protected abstract void onUnableProcessError(String errorInfo, Exception e);
}
