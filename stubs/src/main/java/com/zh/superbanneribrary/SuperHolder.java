// Stand-in for the page holder of com.zh.superbanneribrary (not served): makes one banner page and binds an item to it.
package com.zh.superbanneribrary;

import android.view.View;
import android.view.ViewGroup;

public interface SuperHolder<T> {
    View createView(ViewGroup parent);

    /** Called right after createView, for the page just made. */
    void onBind(View view, int position, T data);
}
