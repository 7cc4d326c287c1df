// Stand-in for the bottom wrapper of com.dengzq SimpleRefreshLayout (not served): the view shown below the content, in place
// of the footer, once showNoMore(true) says there is nothing more to load.
package com.dengzq.simplerefreshlayout;

import android.view.View;

public interface IBottomWrapper {
    View getBottomView();
}
