/*
 * Keeps the list's delegates under keys 0, 1, 2… in the order they were added, and each key also
 * serves as the RecyclerView view type. A flat adapter position is mapped to a delegate by walking
 * the keys in order, skipping delegates whose needShow is false, and subtracting the sizes of the
 * shown delegates before it. getItemCount, convert and getItemViewType all use this same walk, so
 * they agree on which delegate owns each position.
 */
package com.dralevo.robot.multi_classify_adapter;

import android.support.v4.util.SparseArrayCompat;

import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 多种类型的item的管理类
 */
class ItemDelegateManager {
    /**
     * Keys always run from 0 to size - 1, because adding uses the current size and removing shifts
     * later values down. That is why get(index) with a loop index reaches every delegate.
     */
    private SparseArrayCompat<MultiClassifyDelegate> delegates = new SparseArrayCompat<>();

    /**
     * @return 返回当前的类型的数量
     */
    int getItemViewDelegateCount() {
        return delegates.size();
    }

    /**
     * 添加一个itemDelegate
     */
    ItemDelegateManager addDelegate(MultiClassifyDelegate delegate) {
        // The new key is the current count. For example, with two delegates stored the next one
        // gets key 2. A null delegate is not stored, but the manager is still returned.
        int viewType = delegates.size();
        if (delegate != null) {
            delegates.put(viewType, delegate);
        }
        return this;
    }

    public ItemDelegateManager removeDelegate(MultiClassifyDelegate delegate) {
        if (delegate == null)
            throw new NullPointerException("ItemViewDelegate is null");
        int indexToRemove = delegates.indexOfValue(delegate);
        if (indexToRemove >= 0) {
            // The later delegates move down one key, so the keys stay 0, 1, 2… without a gap.
            for (int index = indexToRemove; index < delegates.size() - 1; index++) {
                delegates.setValueAt(index, delegates.valueAt(index + 1));
            }
            delegates.removeAt(delegates.size() - 1);
        }
        return this;
    }

    /**
     * Sums getItemSize over the shown delegates only. A hidden delegate adds no rows, whatever its
     * size.
     */
    int getItemCount() {
        int count = 0;
        for (int index = 0; index < delegates.size(); index++) {
            MultiClassifyDelegate multiClassifyDelegate = delegates.get(index);
            if (multiClassifyDelegate.needShow()) {
                count += multiClassifyDelegate.getItemSize();
            }
        }

        return count;
    }

    /**
     * 数据的绑定
     * position:为总的index值
     */
    void convert(ViewHolder holder, int position) {
        // Example with sizes 3 (shown), 2 (hidden) and 4 (shown) and position 5: the first
        // delegate fails 5 < 3, so startIndex becomes 3; the hidden one is skipped; the third
        // passes 5 < 7 and binds local position 2. A position past every shown row binds nothing.
        int startIndex = 0;
        for (int index = 0; index < delegates.size(); index++) {
            MultiClassifyDelegate itemViewDelegate = getItemViewDelegate(index);
            if (itemViewDelegate.needShow()) {
                if (position < startIndex + itemViewDelegate.getItemSize()) {
                    itemViewDelegate.convert(holder, position - startIndex);
                    break;
                }

                startIndex = startIndex + itemViewDelegate.getItemSize();
            }
        }
    }

    /**
     * 判断是否为第一个有数据的Delegate
     */
    boolean isTheFirstDelegate(MultiClassifyDelegate delegate) {
        // The result is true when no delegate before this one is shown; the delegate's own
        // needShow is not checked. A delegate that is not registered gives a negative index, so
        // the loop never runs and the result is true.
        int targetDelegatePosition = delegates.indexOfValue(delegate);
        boolean isFirstDelegate = true;
        for (int index = 0; index < targetDelegatePosition; index++) {
            MultiClassifyDelegate itemViewDelegate = getItemViewDelegate(index);
            if (itemViewDelegate.needShow()) {
                isFirstDelegate = false;
                break;
            }
        }
        return isFirstDelegate;
    }

    private MultiClassifyDelegate getItemViewDelegate(int position) {
        return delegates.get(position);
    }

    /**
     * The argument here is a view type, which is a delegate key, not an adapter position.
     */
    int getItemViewLayoutId(int position) {
        return getItemViewDelegate(position).getItemViewLayoutId();
    }

    /**
     * Uses the same walk as convert and returns the owning delegate's key. It falls back to 0 when
     * the position lies beyond every shown row.
     */
    int getItemViewType(int position) {
        int viewType = 0;
        int startIndex = 0;
        for (int index = 0; index < delegates.size(); index++) {
            MultiClassifyDelegate itemViewDelegate = delegates.get(index);//按照position找到其的adapter的类型
            if (itemViewDelegate.needShow()) {
                if (position < startIndex + itemViewDelegate.getItemSize()) {
                    viewType = index;
                    break;
                }

                startIndex = startIndex + itemViewDelegate.getItemSize();
            }
        }
        return viewType;
    }
}
