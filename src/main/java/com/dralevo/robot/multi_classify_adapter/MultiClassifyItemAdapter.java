/*
 * RecyclerView adapter that takes its item count, view types, layouts and binding entirely from
 * delegates registered through addItemViewDelegate. The view type that getItemViewType returns is
 * a delegate key, and onCreateViewHolder uses it to look up that delegate's layout. Subclasses
 * register delegates and can hook onViewHolderCreated for per-holder setup.
 */
package com.dralevo.robot.multi_classify_adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 不同样式的Item
 * 通过组合
 */
public abstract class MultiClassifyItemAdapter extends RecyclerView.Adapter<ViewHolder> {
    private Context mContext;
    private ItemDelegateManager mDelegateManager;

    public MultiClassifyItemAdapter(Context context) {
        mContext = context;
        mDelegateManager = new ItemDelegateManager();
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the delegate key produced by getItemViewType, so it maps straight to that
        // delegate's layout.
        int layoutId = mDelegateManager.getItemViewLayoutId(viewType);
        ViewHolder viewHolder = ViewHolder.createViewHolder(mContext, parent, layoutId);
        onViewHolderCreated(viewHolder, viewHolder.getConvertView());
        return viewHolder;
    }

    public final Context getContext() {
        return mContext;
    }

    /**
     * Called once for each newly inflated holder, before any binding, so one-time view setup
     * belongs here.
     */
    protected void onViewHolderCreated(ViewHolder holder, View itemView) {

    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        mDelegateManager.convert(holder, position);
    }

    @Override
    public final int getItemViewType(int position) {
        // With no delegates the superclass type is returned, but getItemCount is then 0 anyway.
        if (!useItemViewDelegateManager())
            return super.getItemViewType(position);
        return mDelegateManager.getItemViewType(position);
    }

    @Override
    public final int getItemCount() {
        return mDelegateManager.getItemCount();
    }

    /**
     * The order of addition fixes each delegate's view type and the order its rows appear in the
     * list.
     */
    protected final MultiClassifyItemAdapter addItemViewDelegate(MultiClassifyDelegate delegate) {
        mDelegateManager.addDelegate(delegate);
        return this;
    }

    private boolean useItemViewDelegateManager() {
        return mDelegateManager.getItemViewDelegateCount() > 0;
    }

    public final boolean isTheFirstDelegate(MultiClassifyDelegate delegate) {
        return mDelegateManager.isTheFirstDelegate(delegate);
    }
}
