// Stand-in for the BaseMultiAdapter of com.zh.adapterhelperlibrary (not served): a BaseRvAdapter whose items name their
// view type, each type bound to its own layout.
package com.zh.adapterhelperlibrary;

import android.util.SparseIntArray;

import com.zh.adapterhelperlibrary.entity.BaseMultiEntity;

import java.util.List;

public abstract class BaseMultiAdapter<T extends BaseMultiEntity, K extends BaseViewHolder> extends BaseRvAdapter<T, K> {
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiAdapter(List<T> data) {
        super(0, data);
    }

    protected void bindTypeToView(int viewType, int layoutResId) {
        layouts.put(viewType, layoutResId);
    }

    @Override
    int itemViewType(int index) {
        return itemAt(index).getItemType();
    }

    @Override
    int layoutOfType(int viewType) {
        int layout = layouts.get(viewType);
        if (layout == 0) {
            throw new IllegalStateException("No layout bound to view type " + viewType);
        }
        return layout;
    }
}
