/*
 * Callback that receives a DownLoadInfo whenever the download code notifies it.
 */
package com.dralevo.robot.net.download;

public interface NotifyObserver {

    void invoke(DownLoadInfo info);

}
