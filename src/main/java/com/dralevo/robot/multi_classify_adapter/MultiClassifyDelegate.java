/*
 * One list section: whether it is shown, its row layout, its row count, and how to bind a row.
 */
package com.dralevo.robot.multi_classify_adapter;

import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 用来处理相同样式Item的类
 */
public interface MultiClassifyDelegate {
    /**
     * 判断是否需要展示
     */
    boolean needShow();

    /**
     * 返回item的布局id
     */
    int getItemViewLayoutId();

    /**
     * 返回当前的这个分类数据的长度
     */
    int getItemSize();

    /**
     * position counts from 0 within this section.
     */
    void convert(ViewHolder holder, int position);
}
