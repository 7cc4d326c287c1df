// Stand-in for the ItemViewDelegate of com.zhy base-rvadapter (not served): one kind of row of a MultiItemTypeAdapter.
package com.zhy.adapter.recyclerview.base;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    /** Whether this delegate draws the item at this position. */
    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
