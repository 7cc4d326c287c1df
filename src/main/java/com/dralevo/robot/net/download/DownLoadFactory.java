package com.dralevo.robot.net.download;

/**
 * Gives out the one download manager of the app and tells it about network changes.
 */
public class DownLoadFactory {

    private static FileDownLoad sDownLoad;

    private DownLoadFactory() {
    }

    public static synchronized FileDownLoad getInstance() {
        if (sDownLoad == null) {
            sDownLoad = new DownLoadManager();
        }
        return sDownLoad;
    }

    /**
     * Called by NetworkChangeReceiver with the new network type, -1 when the connection is gone:
     * then every download is paused, keeping its partial file, so a later start resumes it.
     */
    public static synchronized void netChange(int netType) {
        if (netType == -1 && sDownLoad != null) {
            sDownLoad.pauseAll();
        }
    }
}
