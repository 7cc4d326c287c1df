// Stand-in for the BaseRvAdapter of com.zh.adapterhelperlibrary (not served): a RecyclerView adapter with one item layout,
// optional header and footer views, bound through convert, reporting clicks and long clicks by data index.
package com.zh.adapterhelperlibrary;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zh.adapterhelperlibrary.callback.OnItemClickListener;
import com.zh.adapterhelperlibrary.callback.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRvAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /** Header i has view type HEADER_TYPE + i and footer i FOOTER_TYPE + i, far below the types items use. */
    private static final int HEADER_TYPE = Integer.MIN_VALUE;
    private static final int FOOTER_TYPE = Integer.MIN_VALUE / 2;

    private final int layoutResId;
    /** The caller's own list: it changes it and calls notifyDataSetChanged. */
    private final List<T> items;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public BaseRvAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.items = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void addHeadView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    T itemAt(int index) {
        return items.get(index);
    }

    /** View type of the item at this data index; every item shares one layout here. */
    int itemViewType(int index) {
        return 0;
    }

    int layoutOfType(int viewType) {
        return layoutResId;
    }

    @Override
    public int getItemCount() {
        return headers.size() + items.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return HEADER_TYPE + position;
        }
        int index = position - headers.size();
        if (index < items.size()) {
            return itemViewType(index);
        }
        return FOOTER_TYPE + index - items.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headers.size()) {
            return (K) new BaseViewHolder(fullWidth(headers.get(viewType - HEADER_TYPE)));
        }
        if (viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + footers.size()) {
            return (K) new BaseViewHolder(fullWidth(footers.get(viewType - FOOTER_TYPE)));
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutOfType(viewType), parent, false);
        final K holder = (K) new BaseViewHolder(view);
        // Set before convert runs, so a listener that convert puts on the row replaces this one.
        view.setOnClickListener(v -> {
            int index = holder.getAdapterPosition() - headers.size();
            if (onItemClickListener != null && index >= 0) {
                onItemClickListener.itemClick(v, index);
            }
        });
        view.setOnLongClickListener(v -> {
            int index = holder.getAdapterPosition() - headers.size();
            if (onItemLongClickListener == null || index < 0) {
                return false;
            }
            onItemLongClickListener.longClick(v, index);
            return true;
        });
        return holder;
    }

    private static View fullWidth(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int index = position - headers.size();
        if (index >= 0 && index < items.size()) {
            convert(holder, items.get(index));
        }
    }
}
