package com.dralevo.robot.net.download;

import com.talrera.common.utils.security.MD5;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Streams the url into a temp file named from the MD5 of the name, appending to any earlier part
 * that the server sends the rest of, and renames it to savePath when done. Emits false on each
 * progress change and true when stopped by pause or waiting.
 */
class DownLoadOnSubscribe implements ObservableOnSubscribe<Boolean> {
    private OkHttpClient     mClient;
    private DownLoadInfo     mInfo;

    DownLoadOnSubscribe(OkHttpClient client, DownLoadInfo info) {
        mClient = client;
        mInfo = info;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
        File tempDir = DownLoadUtils.getTmpDir();
        File tempFile = new File(tempDir, MD5.getMD5(mInfo.name) + ".tmp");
        long skipBytes;
        if (tempFile.exists()) {//当前文件已经存在
            // An existing temp file counts as bytes already fetched. The Range header asks for the
            // bytes after it, and writing appends them to it.
            skipBytes = tempFile.length();//文件的大小
            mInfo.curLength = skipBytes;
        } else {//不存在文件，那就是为0
            skipBytes = 0;
            mInfo.curLength = 0;
        }

        Request.Builder builder = new Request.Builder();
        Request request = builder.get()
                                 .header("Range", "bytes=" + skipBytes + "-")
                                 .url(mInfo.url).build();//构造请求
        Response response = mClient.newCall(request).execute();//得到响应的
        ResponseBody responseBody = response.body();
        // A server that ignores the Range header answers 200 with the whole file, which then
        // replaces the earlier part instead of being appended to it.
        if (response.code() == 200) {
            skipBytes = 0;
            mInfo.curLength = 0;
        }
        boolean isDownLoadFinish = false;

        if (response.isSuccessful() && responseBody != null) {
            FileOutputStream fileOutputStream = null;
            try {//开始进行网络的下载
                // Only set while still 0, so a length given through the builder is kept. The body
                // is what follows the part already here. A body of unknown length (-1) leaves it 0.
                if (mInfo.maxLength == 0 && responseBody.contentLength() != -1) {
                    mInfo.maxLength = skipBytes + responseBody.contentLength();
                }
                InputStream is = responseBody.byteStream();//获取到流
                fileOutputStream = new FileOutputStream(tempFile, skipBytes > 0);
                byte[] buffer = new byte[1024];
                int len;

                long startTime = System.currentTimeMillis();
                long diffLen=0;

                // Ends when curLength reaches maxLength, or at end of stream while the length is
                // unknown (0); the bytes read then become maxLength.
                while (mInfo.curLength < mInfo.maxLength || mInfo.maxLength == 0) { //当前的curLength已经小于maxLength了，就可以继续
                    len = is.read(buffer);
                    if (len == -1 && mInfo.maxLength == 0) {
                        mInfo.maxLength = mInfo.curLength;
                        break;
                    }
                    //判断是否已经暂停或者等待
                    if (mInfo.curState == DownLoadState.STATE_PAUSE_DOWNLOAD
                            || mInfo.curState == DownLoadState.STATE_WAITING_DOWNLOAD || e.isDisposed()) {
                        // The state is set on another thread by pause or checkDownLoadSet; cancel
                        // disposes the download. The chunk just read is not written.
                        isDownLoadFinish = true;
                        break;
                    }
                    mInfo.curLength += len;
                    int tempProgress = 0;
                    if (mInfo.maxLength != 0) {
                        tempProgress = (int) (mInfo.curLength * 100 / mInfo.maxLength);
                    }
                    diffLen+=len;
                    long endTime = System.currentTimeMillis();

                    // 0.5秒计算一次
                    if(endTime - startTime>500){
                        // Example: 300000 bytes in 600 ms gives 500 * 1000 = 500000 bytes per
                        // second, using integer division.
                        mInfo.speed=(diffLen/(endTime-startTime))*1000;
                        diffLen=0;
                        startTime = endTime;
                    }

                    // Emits only when the whole percent changes, not once per 1 KB chunk.
                    if (mInfo.progress != tempProgress) {
                        mInfo.progress = tempProgress;
                        if (!e.isDisposed()) {
                            e.onNext(false);
                        }
                    }
                    fileOutputStream.write(buffer, 0, len);
                }
            } finally {
                // Closed before the rename so all bytes are in the temp file. Closing the body
                // releases the connection.
                DownLoadUtils.IOSafeClose(fileOutputStream);
                DownLoadUtils.IOSafeClose(responseBody);
            }

            if (isDownLoadFinish) {//是否因暂停或等待而中断
                mInfo.speed = 0L;
                if (!e.isDisposed()) {
                    e.onNext(true);
                }
            } else {
                // Reached only when the loop ended by length or at end of stream. renameTo reports
                // failure by returning false, not by throwing.
                File realFile = new File(mInfo.savePath);
                mInfo.curLength = mInfo.maxLength;
                mInfo.speed = 0L;
                mInfo.progress = 100;
                if (tempFile.renameTo(realFile)) {
                    if (!e.isDisposed()) {
                        e.onComplete();
                    }
                } else {
                    if (!e.isDisposed()) {
                        e.onError(new Exception("copy file failed"));
                    }
                }
            }
        } else {
            response.close();
            if (!e.isDisposed()) {
                // A non-2xx response or a missing body fails the download, and the temp file is
                // kept.
                e.onError(new Exception(response.toString()));
            }
        }
    }
}
