package com.unionpay.mysends.view.wheelview;

/**
 * 滚动时触发事件监听
 */
public interface OnWheelScrollListener {
    /**
     * 当滚动时触发
     * Wiil be calles when scrolling starts
     * @param wheel
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 当滚动结束时触发
     * Will be calles when scrolling is finished
     * @param wheel
     */
    void onScrollingFinished(WheelView wheel);
}
