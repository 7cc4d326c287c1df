// Stand-in for the header wrapper of com.dengzq SimpleRefreshLayout (not served): the view shown above the content when pulled down.
package com.dengzq.simplerefreshlayout;

import android.view.View;

public interface IHeaderWrapper {
    View getHeaderView();

    /** Pulled down by this fraction of the header's height; from 1 on, letting go starts a refresh. */
    void pullDown(float fraction);

    /** The refresh listener has been called; the header stays shown until onRefreshComplete. */
    void refreshing();
}
