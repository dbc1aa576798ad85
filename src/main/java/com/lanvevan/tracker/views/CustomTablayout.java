/*
 * Wraps a Material TabLayout in a vertical LinearLayout and builds its tabs from one delimited
 * title string. An internal listener forwards select, unselect and reselect events to the caller's
 * listener, but drops them while setTitles rebuilds the tabs under the mUpdating flag. When the
 * title count is unchanged, only the texts change, so the selection stays put and no event fires.
 */
package com.lanvevan.tracker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.lanvevan.tracker.R;

/**
 * 选项卡: 标题由 setTitles("标题1,,标题2,,标题3") 设置, 更新标题时保持当前选中的选项卡且不回调监听
 */
public class CustomTablayout extends LinearLayout {
    private static final String TITLE_SPLIT = ",,";

    private final TabLayout mTabLayout;
    private TabLayout.OnTabSelectedListener mListener;
    /**
     * 正在重建选项卡, 不回调监听
     */
    private boolean mUpdating = false;

    public CustomTablayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTabLayout = new TabLayout(context);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        int mainColor = ContextCompat.getColor(context, R.color.main_color);
        mTabLayout.setTabTextColors(ContextCompat.getColor(context, R.color.text_black), mainColor);
        mTabLayout.setSelectedTabIndicatorColor(mainColor);
        addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Each callback is dropped while mUpdating is set or when no caller listener exists.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!mUpdating && mListener != null) {
                    mListener.onTabSelected(tab);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (!mUpdating && mListener != null) {
                    mListener.onTabUnselected(tab);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (!mUpdating && mListener != null) {
                    mListener.onTabReselected(tab);
                }
            }
        });
    }

    public void setOnCusTabChangeListener(TabLayout.OnTabSelectedListener listener) {
        mListener = listener;
    }

    /**
     * 设置选项卡标题, 以",,"分隔
     */
    public void setTitles(String titles) {
        // split drops trailing empty pieces, so "A,,B,," gives two titles; null gives zero titles,
        // which clears every tab unless there were none.
        String[] items = titles == null ? new String[0] : titles.split(TITLE_SPLIT);
        // Same count means rename in place: "X,,Y" over two tabs keeps the selected tab and
        // notifies no one.
        if (items.length == mTabLayout.getTabCount()) {
            for (int i = 0; i < items.length; i++) {
                mTabLayout.getTabAt(i).setText(items[i]);
            }
            return;
        }
        int selected = getSelectIndex();
        // A kept index past the new list falls back to the first tab, e.g. selected 2 with titles
        // "A,,B" becomes 0.
        if (selected >= items.length) {
            selected = 0;
        }
        // addTab with setSelected true selects that tab and dispatches onTabSelected, so the flag
        // must be raised before the rebuild and lowered after it.
        mUpdating = true;
        mTabLayout.removeAllTabs();
        for (int i = 0; i < items.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(items[i]), i == selected);
        }
        mUpdating = false;
    }

    /**
     * 当前选中的选项卡(没有时为0)
     */
    public int getSelectIndex() {
        // getSelectedTabPosition gives -1 when no tab is selected, which is mapped to 0 here.
        int position = mTabLayout.getSelectedTabPosition();
        return position < 0 ? 0 : position;
    }
}
