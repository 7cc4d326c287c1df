/*
 * Lifecycle of a download: set by the manager, and read by the download loop to decide when to
 * stop.
 */
package com.dralevo.robot.net.download;

import java.io.Serializable;

public enum DownLoadState implements Serializable {
    //未开始下载
    STATE_UN_DOWNLOAD,
    //正在下载
    STATE_DOWNLOADING,
    //下载暂停
    STATE_PAUSE_DOWNLOAD,
    //等待下载
    STATE_WAITING_DOWNLOAD,
    //下载失败
    STATE_DOWNLOAD_FAILED,
    //下载成功
    STATE_DOWNLOADED
}
