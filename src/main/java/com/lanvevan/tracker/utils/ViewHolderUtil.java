/*
 * Looks up a list row's child views and caches them in a SparseArray kept as the row view's tag,
 * so a recycled row skips findViewById on later calls.
 */
package com.lanvevan.tracker.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的ViewHolder: 子View缓存在convertView的tag中
 */
public class ViewHolderUtil {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // The cast fails with ClassCastException if the tag was already set to something that is
        // not a SparseArray.
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A missing id gives null, which is stored too and so is searched for again on each call.
        if (childView == null) {
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
