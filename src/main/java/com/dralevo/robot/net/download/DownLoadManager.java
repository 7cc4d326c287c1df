/*
 * Schedules downloads across a running list capped at maxThread and a waiting list. Each download
 * runs through DownLoadOnSubscribe on an io thread, and every state change is reported to the
 * single NotifyObserver on the main thread. start fills in the missing name and path and reads the
 * state from the files on disk, then either runs the info, queues it, or only reports it. pause,
 * cancel, completion, failure and setMaxDownload each end with checkDownLoadSet, which moves
 * waiting entries into free slots or sends surplus running entries back to waiting.
 */
package com.dralevo.robot.net.download;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.talrera.common.utils.security.MD5;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * 下载管理器
 */
class DownLoadManager implements FileDownLoad {
    /**
     * First in, first out: checkDownLoadSet always starts the entry at index 0.
     */
    private List<DownLoadInfo> mWaitingList;//等待的下载队列
    private List<DownLoadInfo> mRunningList;//正在运行的下载队列
    private OkHttpClient mClient;//用于下载文件的类
    /**
     * Defaults to 3 concurrent downloads.
     */
    private int        maxThread    = 3;//最大的下载线程数
    private NotifyObserver mObserver;

    DownLoadManager() {
        mClient = new OkHttpClient();
        mWaitingList = new ArrayList<>();
        mRunningList = new ArrayList<>();
    }

    /**
     * 开始下载
     */
    @Override
    public void start(DownLoadInfo info) {
        // An info that is null or has an empty url is ignored without any callback.
        if (info == null || TextUtils.isEmpty(info.url)) {
            return;
        }
        // Runs before the contains checks, because equals depends on the name and savePath this
        // fills in.
        initDownLoadInfo(info);
        // An info that is already running or waiting is ignored without any callback.
        if (mRunningList.contains(info) || mWaitingList.contains(info)) {
            return;
        }
        startDownLoad(info);
    }

    @Override
    public void pause(DownLoadInfo info) {
        if (info == null || TextUtils.isEmpty(info.url)) {
            return;
        }
        // Both lists are joined into one copy so a single loop can search them while entries are
        // removed from the real lists.
        List<DownLoadInfo> tempList = new ArrayList<>(mRunningList);
        tempList.addAll(mWaitingList);
        for (DownLoadInfo entry : tempList) {
            if (entry.equals(info)) {
                // The pause state alone is enough for the download loop to stop at its next read.
                // Disposing also stops delivery of further events.
                entry.curState = DownLoadState.STATE_PAUSE_DOWNLOAD;//修改state的状态
                if (entry.disposable != null && !entry.disposable.isDisposed()) {
                    entry.disposable.dispose();
                }
                mRunningList.remove(entry);
                mWaitingList.remove(entry);
                if (mObserver != null) {
                    mObserver.invoke(entry);
                }
                break;
            }
        }
        // The freed slot may let the next waiting entry start.
        checkDownLoadSet();
    }

    @Override
    public void cancel(DownLoadInfo info) {
        if (info == null || TextUtils.isEmpty(info.url)) {
            return;
        }
        List<DownLoadInfo> tempList = new ArrayList<>(mRunningList);
        tempList.addAll(mWaitingList);
        for (DownLoadInfo entry : tempList) {
            if (info.equals(entry)) {
                // Only an entry in the downloading state is disposed. Every match is taken out of
                // the lists, so a waiting one is not started later, and gets the temp file and
                // state reset.
                if (entry.curState == DownLoadState.STATE_DOWNLOADING) {
                    entry.curState = DownLoadState.STATE_PAUSE_DOWNLOAD;
                    if (entry.disposable != null && !entry.disposable.isDisposed()) {
                        entry.disposable.dispose();
                    }
                }
                mRunningList.remove(entry);
                mWaitingList.remove(entry);
                // Same temp name as the download uses, the MD5 of the entry name, so the partial
                // bytes are discarded and the next start begins from zero.
                File tempFile = new File(DownLoadUtils.getTmpDir(), MD5.getMD5(entry.name) + ".tmp");
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                entry.curState = DownLoadState.STATE_UN_DOWNLOAD;
                if (mObserver != null) {
                    mObserver.invoke(entry);
                }
                break;
            }
        }
        checkDownLoadSet();
    }

    @Override
    public DownLoadState getDownLoadState(DownLoadInfo info) {
        // Not read-only: it fills in the name and path, may add .apk to the path, and updates
        // curLength and progress.
        initDownLoadInfo(info);
        return info.curState;
    }

    /**
     * @param info DownLoadInfo
     */
    private void initDownLoadInfo(DownLoadInfo info) {
        if (TextUtils.isEmpty(info.name)) {//没有设置缓存的文件名为md5的值
            info.name = MD5.getMD5(info.url);
        }
        if (TextUtils.isEmpty(info.savePath)) {//没有设置存储的地方，就自动设置
            File parentFile = DownLoadUtils.getFileDir(info.name);
            info.savePath = parentFile.getAbsolutePath();
        }
        // The path always ends in .apk; for example a savePath of "/d/file" becomes "/d/file.apk",
        // and one already ending in .apk is kept.
        if (!info.savePath.endsWith(".apk"))
            info.savePath = info.savePath + ".apk";
        // A finished file takes priority over any list membership.
        if (new File(info.savePath).exists()) { //已经下载好了
            info.curState = DownLoadState.STATE_DOWNLOADED;
        } else {
            if (mWaitingList.contains(info)) {//等待下载
                info.curState = DownLoadState.STATE_WAITING_DOWNLOAD;
            } else {//缓存的文件不存在，或者暂停下载
                File tempDir = DownLoadUtils.getTmpDir();
                File tempFile = new File(tempDir, MD5.getMD5(info.name) + ".tmp");
                if (tempFile.exists()) {
                    // A temp file plus a running slot means an active download; a temp file alone
                    // means it was paused.
                    if (mRunningList.contains(info)) {
                        info.curState = DownLoadState.STATE_DOWNLOADING;
                    } else {
                        info.curState = DownLoadState.STATE_PAUSE_DOWNLOAD;
                    }
                    info.curLength = tempFile.length();
                    if (info.maxLength == 0) {
                        info.progress = 0;
                    } else {
                        // The multiplication is done in long before the division; for example 300
                        // of 1200 bytes gives 25.
                        info.progress = (int) (info.curLength * 100 / info.maxLength);
                    }
                } else {
                    // With no temp file and no waiting slot the state is not-started, even for a
                    // running entry that has not yet written any bytes.
                    info.curState = DownLoadState.STATE_UN_DOWNLOAD;
                }
            }
        }
    }

    /**
     * 停止所有下载
     */
    @Override
    public void pauseAll() {
        // Unlike pause, this sends no observer callbacks and does not call checkDownLoadSet, so
        // nothing starts afterward.
        for (DownLoadInfo tmp : mRunningList) {
            tmp.curState = DownLoadState.STATE_PAUSE_DOWNLOAD;
            if (tmp.disposable != null && !tmp.disposable.isDisposed()) {
                tmp.disposable.dispose();
            }
        }
        mRunningList.clear();
        for (DownLoadInfo tmp : mWaitingList) {
            tmp.curState = DownLoadState.STATE_PAUSE_DOWNLOAD;
            if (tmp.disposable != null && !tmp.disposable.isDisposed()) {
                tmp.disposable.dispose();
            }
        }
        mWaitingList.clear();
    }

    /**
     * 没有断点的取消
     */
    @SuppressLint("CheckResult")
    @Override
    public void cancelAll() {
        // On an io thread, each entry from a snapshot of both lists is stopped, its temp file
        // deleted and its state reset, then emitted to the observer on the main thread.
        Observable.create((ObservableOnSubscribe<DownLoadInfo>) e -> {
            List<DownLoadInfo> tempList = new ArrayList<>(mRunningList);
            tempList.addAll(mWaitingList);
            for (DownLoadInfo entry : tempList) {//首先处理正在运行的队列
                if (entry.curState == DownLoadState.STATE_DOWNLOADING) {
                    entry.curState = DownLoadState.STATE_PAUSE_DOWNLOAD;
                    if (entry.disposable != null && !entry.disposable.isDisposed()) {
                        entry.disposable.dispose();
                    }
                }
                File tempFile = new File(DownLoadUtils.getTmpDir(), MD5.getMD5(entry.name) + ".tmp");
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                entry.curState = DownLoadState.STATE_UN_DOWNLOAD;
                if (!e.isDisposed()) {
                    e.onNext(entry);
                }
            }
            if (!e.isDisposed()) {
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()) //子线程执行
                .observeOn(AndroidSchedulers.mainThread())//观察者在主线程，用于更新UI
                .subscribe(
                        entry -> {
                            if (mObserver != null) {
                                mObserver.invoke(entry);
                            }
                        },
                        Throwable::printStackTrace,
                        () -> {
                            // The lists are cleared only on completion, on the main thread. If an
                            // error ends the stream, the entries stay in the lists.
                            mRunningList.clear();
                            mWaitingList.clear();
                        }
                );
    }

    /**
     * 设置进度更新的监听
     */
    @Override
    public void setNotifyObserver(NotifyObserver observer) {
        // Only one observer is kept; setting a new one replaces the old.
        mObserver = observer;
    }

    /**
     * 当前同时允许的最大下载数量
     */
    @Override
    public void setMaxDownload(int max) {
        // Setting the same value does nothing. Any other value rebalances at once, which can start
        // waiting entries or send running ones back to waiting.
        if (maxThread == max)
            return;
        maxThread = max;
        checkDownLoadSet();
    }

    /**
     * 更改 正在下载的对列
     * 检测 等待下载的队列
     * 队列的维护
     */
    private synchronized void checkDownLoadSet() {
        // Example with maxThread 3, 1 running and 4 waiting: the loop runs for i = 1 and 2 and
        // starts two waiting entries from the head of the queue. The bound is read from i, not
        // from the growing running list.
        if (mRunningList.size() <= maxThread) {//如果当前的在下载的list大小已经小于最大的下载数
            if (mWaitingList.size() == 0)
                return;
            for (int i = mRunningList.size(); i < maxThread; i++) {//现在有空闲的了
                if (mWaitingList.isEmpty()) {
                    return;
                }
                DownLoadInfo info = mWaitingList.get(0);
                if (info == null) {
                    return;
                }
                mWaitingList.remove(info);
                startDownLoad(info);
            }
        } else {//当前队列中在下载的已经大于maxThread
            // Example with 5 running and maxThread 3: indexes 4 and 3, the most recently added, go
            // back to waiting, while indexes 0 to 2 keep running.
            for (int i = mRunningList.size() - 1; i >= 0; i--) {
                if (i <= maxThread - 1) {//小于maxThread的不处理了
                    break;
                }
                DownLoadInfo info = mRunningList.get(i);
                // The state is changed before disposing; the download loop checks for the waiting
                // state and stops without writing its current chunk.
                info.curState = DownLoadState.STATE_WAITING_DOWNLOAD;//先修改状态
                if (info.disposable != null && !info.disposable.isDisposed()) {
                    info.disposable.dispose();
                }
                mRunningList.remove(info);
                mWaitingList.add(info);
                if (mObserver != null) {
                    mObserver.invoke(info);
                }
            }
        }
    }

    private void startDownLoad(DownLoadInfo downLoadInfo) {
        // An entry that is finished or already downloading is only reported, not started again.
        if (downLoadInfo.curState == DownLoadState.STATE_DOWNLOADED
                || downLoadInfo.curState == DownLoadState.STATE_DOWNLOADING) {
            if (mObserver != null) {
                mObserver.invoke(downLoadInfo);
            }
            return;
        }
        // When the running list already holds maxThread entries, the info is queued instead of
        // started, and the queue avoids duplicates.
        if (mRunningList.size() == maxThread) {//等待下载
            downLoadInfo.curState = DownLoadState.STATE_WAITING_DOWNLOAD;
            if (!mWaitingList.contains(downLoadInfo)) {
                mWaitingList.add(downLoadInfo);
            }
            if (mObserver != null) {
                mObserver.invoke(downLoadInfo);
            }
        } else {//开始下载
            // Added before subscribing so the running count includes this entry at once, even
            // though the download itself starts on an io thread.
            mRunningList.add(downLoadInfo);//添加到下载的list中
            Observable.create(new DownLoadOnSubscribe(mClient, downLoadInfo))
                    .subscribeOn(Schedulers.io()) //子线程执行
                    .observeOn(AndroidSchedulers.mainThread())//观察者在主线程，用于更新UI
                    .subscribe(new Observer<Boolean>() {

                                   @Override
                                   public void onSubscribe(Disposable disposable) {
                                       // Stored so that pause, cancel and checkDownLoadSet can
                                       // stop this download.
                                       downLoadInfo.disposable = disposable;
                                       downLoadInfo.curState = DownLoadState.STATE_DOWNLOADING;
                                       if (mObserver != null) {
                                           mObserver.invoke(downLoadInfo);
                                       }
                                   }

                                   @Override
                                   public void onNext(Boolean stopped) {
                                       //再来修改状态，当前的mObserverable为onNext状态时，说明还没有全部下载完，所以这里就需要修改状态
                                       if (!stopped) {
                                           downLoadInfo.curState = DownLoadState.STATE_DOWNLOADING;
                                       }
                                       if (mObserver != null) {
                                           mObserver.invoke(downLoadInfo);
                                       }
                                   }

                                   @Override
                                   public void onError(Throwable e) {
                                       // A failed entry leaves the running list and is not
                                       // requeued, which frees its slot for the next waiting
                                       // entry.
                                       downLoadInfo.curState = DownLoadState.STATE_DOWNLOAD_FAILED;
                                       if (mRunningList.contains(downLoadInfo)) {
                                           mRunningList.remove(downLoadInfo);
                                       }
                                       if (mObserver != null) {
                                           mObserver.invoke(downLoadInfo);
                                       }
                                       checkDownLoadSet();
                                   }

                                   @Override
                                   public void onComplete() {
                                       // Reached only after the temp file has been renamed to
                                       // savePath.
                                       downLoadInfo.curState = DownLoadState.STATE_DOWNLOADED;
                                       if (mRunningList.contains(downLoadInfo)) {
                                           mRunningList.remove(downLoadInfo);
                                       }
                                       if (mObserver != null) {
                                           mObserver.invoke(downLoadInfo);
                                       }
                                       //下载完成了，需要处理下载的list
                                       checkDownLoadSet();
                                   }
                               }
                    );
        }
    }
}
