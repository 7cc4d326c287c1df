package com.dralevo.robot.presenter;

/**
 * Lifecycle calls a screen forwards to its presenters (BaseActivity, BaseFragment). AbsPresenter
 * already has these methods, so a presenter extending it only has to name this interface.
 */
public interface BasePresenter {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
