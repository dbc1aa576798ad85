/*
 * Joins pull-down refresh and load-more at the list bottom into one state machine, so at most one
 * of them runs at a time. The constructor installs a PtrHandler on the frame. If the frame's first
 * child is a ListView, it also adds scroll and selection listeners and a footer TextView driven by
 * LoadMoreHelper. A pull calls onDown on the listener, while reaching the bottom or tapping the
 * footer calls onUp. The caller then ends either one with refreshComplete and reports further data
 * with setMore.
 */
package com.lanvevan.tracker.views.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.utils.DipUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 *  封装下拉刷新、上拉加载
 *  集合PtrFrameLayout、OnDownUpListener、LoadMoreHelper
 */
public class PullToRefreshHelper {

    // 当前下拉上拉状态（下拉、上拉、正常）
    private int mStatue = 0;
    /**
     * mStatue leaves STATUE_NORMAL only from STATUE_NORMAL itself, for either busy state, and only
     * refreshComplete sets it back.
     */
    private final static int STATUE_NORMAL = 0;
    private final static int STATUE_DOWND = 1;
    private final static int STATUE_UPD = 2;
    // 是否有更多
    private boolean mHasMore = true;

    private View mContentView;
    private PtrClassicFrameLayout mPtrFrame;
    private OnDownUpListener onDownUpListener;

    private LoadMoreHelper mLoadMoreHelper;

    public PullToRefreshHelper(PtrClassicFrameLayout ptrFrame, OnDownUpListener listener) {
        mPtrFrame = ptrFrame;
        onDownUpListener = listener;
        ini();
    }


    /**
     * Reads the frame's child once, at construction, so a content view added later gets no
     * listeners and no footer.
     */
    private void ini() {
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 如果当前正在下拉刷新，就不再处理。
                if (mStatue == STATUE_DOWND) {
                    return;
                }
                // 如果当前正在上拉刷新，就复位。
                if (mStatue == STATUE_UPD) {
                    // The frame has already started its header animation, so it is closed at once;
                    // onDown is not called while a load-more is running.
                    mPtrFrame.refreshComplete();
                    return;
                }
                mStatue = STATUE_DOWND;
                onDownUpListener.onDown();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is only accepted when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // With no child the handler is still installed, but mLoadMoreHelper stays null.
        if (mPtrFrame.getChildCount() <= 0) {
            return;
        }

        mContentView = mPtrFrame.getChildAt(0);
        // ListView自动加上LoadMoreHelper
        if (mContentView instanceof ListView) {
            ListView lsv = (ListView) mContentView;
            setOnScrollBottomListener(lsv);
            mLoadMoreHelper = new LoadMoreHelper();
            mLoadMoreHelper.init(lsv, new onClickLoadMoreListener());
        }
    }

    /**
     * 监听是否滚动到底。
     */
    public void setOnScrollBottomListener(final ListView lsv) {
        // This replaces any scroll or item-selected listener already set on the list.
        lsv.setOnScrollListener(new ListViewOnScrollListener());
        lsv.setOnItemSelectedListener(new ListViewOnItemSelectedListener());
    }

    private class ListViewOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes the footer, so 20 rows plus the footer give 21, and the bottom is
            // reached when the last visible position is 20.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                //当不滚动时
                //判断是否滚动到底部
                if (view.getLastVisiblePosition() + 1 == view.getCount()) {
                    if (onDownUpListener != null) {
                        autoLoadMore();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    }

    private class ListViewOnItemSelectedListener implements AdapterView.OnItemSelectedListener {


        /**
         * Covers the selection moving onto the last position, for example by keys, using the same
         * count test as the scroll listener.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            //判断是否滚动到底部
            if (parent.getLastVisiblePosition() + 1 == parent.getCount()) {
                if (onDownUpListener != null) {
                    autoLoadMore();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    public void autoRefresh() {
        // The refresh starts 100 ms later on the UI thread and goes through onRefreshBegin like a
        // manual pull, including its state checks.
        mPtrFrame.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    public void autoLoadMore() {
        // Calls are ignored while either operation runs or after setMore(false), so repeated
        // bottom hits cannot start a second load.
        if (mStatue != STATUE_NORMAL || !mHasMore) {
            return;
        }
        mStatue = STATUE_UPD;
        onDownUpListener.onUp();
        mLoadMoreHelper.showLoading();
    }

    public void refreshComplete() {
        // Only a finished pull-down re-enables load-more, because refreshing starts the data over.
        // After a pull-down, setMore(false) must come after this call or it is overwritten.
        if (mStatue == STATUE_DOWND) {
            // 下拉刷新完成后重新允许上拉加载。
            mHasMore = true;
        }
        mStatue = STATUE_NORMAL;
        mPtrFrame.refreshComplete();
        // A footer that shows no more data is left as it is.
        if (mHasMore) {
            mLoadMoreHelper.showNormal();
        }
    }

    /**
     * 是否有更多数据。
     *
     * @param hasMore 是否是
     */
    public void setMore(boolean hasMore) {
        mHasMore = hasMore;
        if (hasMore) {
            mLoadMoreHelper.showNormal();
        } else {
            mLoadMoreHelper.showNomore();
        }
    }

    public void showMore(boolean isShow) {
        mLoadMoreHelper.showOrHide(isShow);
    }

    /**
     * The footer has three looks: load more, which is tappable, then loading and all data loaded,
     * which are not.
     */
    private class LoadMoreHelper {
        private Context mContext;
        protected TextView footView;
        protected View.OnClickListener onClickRefreshListener;


        public void init(ListView lsv, View.OnClickListener listener) {
            mContext = lsv.getContext();
            TextView textView = new TextView(mContext);
            textView.setTextColor(Color.GRAY);
            textView.setPadding(0, DipUtil.dip2px(mContext, 16), 0, DipUtil.dip2px(mContext, 16));
            textView.setGravity(Gravity.CENTER);
            lsv.addFooterView(textView);
            footView = textView;
            onClickRefreshListener = listener;
            showNormal();
        }

        public void showNormal() {
            footView.setText(mContext.getString(R.string.loadMore));
            footView.setOnClickListener(onClickRefreshListener);
        }

        public void showLoading() {
            footView.setText(mContext.getString(R.string.loading));
            // Removing the click listener keeps the footer from starting a load while one is
            // running.
            footView.setOnClickListener(null);
        }

        public void showFail(Exception e) {
            footView.setText(mContext.getString(R.string.loadMore));
            footView.setOnClickListener(onClickRefreshListener);
        }

        public void showNomore() {
            footView.setText(mContext.getString(R.string.allDataLoad));
            footView.setOnClickListener(null);
        }

        /**
         * GONE also frees the footer's space in the list.
         */
        public void showOrHide(boolean isShow) {
            if (isShow) {
                footView.setVisibility(View.VISIBLE);
            } else {
                footView.setVisibility(View.GONE);
            }

        }
    }

    private class onClickLoadMoreListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // A footer tap takes the same guarded path as scrolling to the bottom.
            if (onDownUpListener != null) {
                autoLoadMore();
            }
        }
    }
}
