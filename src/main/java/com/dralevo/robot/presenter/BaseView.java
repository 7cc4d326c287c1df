/*
 * Callbacks a presenter can call on its screen: a progress dialog, string lookup by resource id,
 * and toasts.
 */
package com.dralevo.robot.presenter;

public interface BaseView {
    void showProgressDialog(String tip, boolean show);

    void dismissProgressDialog();

    String getString(int id);

    void showToast(String text);

    void showToast(int id);

    void showNetErrorToast();
}
