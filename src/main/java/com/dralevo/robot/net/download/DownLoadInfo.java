/*
 * Holds one download's url, file name, save path and total length, plus the progress state that
 * the download package writes straight into its package-private fields. Builder copies only the
 * four identity fields, so newBuilder gives an info with fresh state. equals and hashCode use only
 * name, savePath and url, which lets the manager find the list entry matching a separately built
 * info.
 */
package com.dralevo.robot.net.download;

import android.support.annotation.NonNull;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;

public class DownLoadInfo implements Serializable {
    String    name;
    String    savePath;
    String    url;
    /**
     * 0 means the total length is unknown; the download fills it in from the response length, or
     * from the bytes read at end of stream.
     */
    long      maxLength;
    /**
     * Bytes already present in the temp file, counting those from earlier runs.
     */
    long      curLength;
    /**
     * Set by the manager; the download loop reads it to stop on pause or waiting.
     */
    DownLoadState curState;
    /**
     * Set when the download subscription starts. Disposing it is how pause, cancel and rebalancing
     * stop the stream.
     */
    Disposable          disposable;
    /**
     * Percent from 0 to 100, computed as curLength * 100 / maxLength; for example 250 of 1000
     * bytes gives 25.
     */
    int                 progress;
    long                speed;//单位byte/s当前下载的速度

    DownLoadInfo(Builder builder) {
        name = builder.name;
        savePath = builder.savePath;
        url = builder.url;
        maxLength = builder.maxLength;
    }

    public String getName() {
        return name;
    }

    public String getSavePath() {
        return savePath;
    }

    public long getCurLength() {
        return curLength;
    }

    public long getMaxLength() {
        return maxLength;
    }

    public String getUrl() {
        return url;
    }

    public DownLoadState getCurState() {
        return curState;
    }

    public int getProgress() {
        return progress;
    }

    public long getSpeed() {
        return speed;
    }

    /**
     * The new builder carries name, savePath, url and maxLength only. State, progress and speed
     * start over.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "DownLoadInfo{" +
                "name='" + name + '\'' +
                ", savePath='" + savePath + '\'' +
                ", url='" + url + '\'' +
                ", maxLength=" + maxLength +
                ", curLength=" + curLength +
                ", curState=" + curState +
                ", disposable=" + disposable +
                ", progress=" + progress +
                ", speed=" + speed +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownLoadInfo that = (DownLoadInfo) o;

        // maxLength and all progress state are ignored. The manager fills in an empty name and
        // savePath before comparing, so equality after that rests on the url and the filled-in
        // values.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (savePath != null ? !savePath.equals(that.savePath) : that.savePath != null)
            return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (savePath != null ? savePath.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    /**
     * Only the url is required. The manager derives an empty name from the url and an empty
     * savePath from the name.
     */
    public static Builder newBuilder(@NonNull String url) {
        return new Builder(url);
    }

    public static class Builder {
        String name;
        String savePath;
        String url;
        long   maxLength;

        Builder(String url) {
            this.url = url;
        }

        Builder(DownLoadInfo info) {
            this.url = info.getUrl();
            this.name = info.getName();
            this.savePath = info.getSavePath();
            this.maxLength = info.getMaxLength();
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder savePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public Builder maxLength(long maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public DownLoadInfo build() {
            return new DownLoadInfo(this);
        }
    }
}
