// Stand-in for the footer wrapper of com.dengzq SimpleRefreshLayout (not served): the view shown below the content when pulled up.
package com.dengzq.simplerefreshlayout;

import android.view.View;

public interface IFooterWrapper {
    View getFooterView();

    /** Pulled up by this fraction of the footer's height; from 1 on, letting go starts loading more. */
    void pullUp(float fraction);

    /** The load-more listener has been called; the footer stays shown until onLoadMoreComplete. */
    void loading();
}
