// Stand-in for the time-select callback of Android-PickerView (not served).
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** date is the chosen day at 00:00 local time; v is the confirm button. */
    void onTimeSelect(Date date, View v);
}
