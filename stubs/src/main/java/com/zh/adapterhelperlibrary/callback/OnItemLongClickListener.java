// Stand-in for the item long-click callback of com.zh.adapterhelperlibrary (not served).
package com.zh.adapterhelperlibrary.callback;

import android.view.View;

public interface OnItemLongClickListener {
    /** position is the index in the adapter's data, not counting header views. */
    void longClick(View view, int position);
}
