// Stand-in for the MultiImageSelector of multi_image_selector (not served): opens MultiImageSelectorActivity for a result.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {
    private int count = 9;
    private boolean multi;
    private ArrayList<String> origin;

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    /** No camera cell is offered: every caller turns it off. */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    /** The most images that can be picked in multi mode. */
    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    /** Pick several images and confirm, rather than return the first one tapped. */
    public MultiImageSelector multi() {
        multi = true;
        return this;
    }

    /** Paths shown as already picked. */
    public MultiImageSelector origin(ArrayList<String> images) {
        origin = images;
        return this;
    }

    /** The paths come back in onActivityResult under MultiImageSelectorActivity.EXTRA_RESULT. */
    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_MULTI, multi);
        if (origin != null) {
            intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_LIST, origin);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
