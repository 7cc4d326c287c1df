/*
 * Contract for a download manager that starts, pauses and cancels downloads, limits concurrency,
 * reports state and notifies an observer.
 */
package com.dralevo.robot.net.download;

public interface FileDownLoad {

    void start(DownLoadInfo info);

    void pause(DownLoadInfo info);

    void cancel(DownLoadInfo info);

    void pauseAll();

    void cancelAll();

    void setMaxDownload(int size);

    DownLoadState getDownLoadState(DownLoadInfo info);

    void setNotifyObserver(NotifyObserver observer);
}
