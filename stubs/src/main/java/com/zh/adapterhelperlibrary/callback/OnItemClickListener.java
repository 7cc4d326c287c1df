// Stand-in for the item click callback of com.zh.adapterhelperlibrary (not served).
package com.zh.adapterhelperlibrary.callback;

import android.view.View;

public interface OnItemClickListener {
    /** position is the index in the adapter's data, not counting header views. */
    void itemClick(View view, int position);
}
