package com.lanvevan.tracker.views.pulltorefresh;

/**
 * 下拉刷新 / 上拉加载更多
 */
public interface OnDownUpListener {
    /**
     * 下拉刷新
     */
    void onDown();

    /**
     * 上拉加载更多
     */
    void onUp();
}
