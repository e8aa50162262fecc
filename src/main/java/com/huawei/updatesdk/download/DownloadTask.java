/*
 * Downloads a package over HTTPS on an AsyncTask background thread into a file under the app's
 * storage path, checks its length and hash, and reports progress and final state through a
 * Handler. The Handler publishes events and, on success, starts the installer. doInBackground
 * registers the task with TaskManager and calls saveToFile, which opens the target file and hands
 * the stream to downloadFile. downloadFile and the early failure paths of saveToFile remove the
 * task from TaskManager again. cancelTask and clearHandler may be called from other threads while
 * the download runs.
 */
package com.huawei.updatesdk.download;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.events.EventDispatcher;
import com.huawei.updatesdk.tasks.TaskManager;
import com.huawei.updatesdk.support.app.context.ContextProvider;
import com.huawei.updatesdk.util.intent.IntentWrapper;
import com.huawei.updatesdk.core.common.log.impl.writer.Logger;
import com.huawei.updatesdk.cache.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

public class DownloadTask extends AsyncTask<Void, Void, Void> {
    private TaskInfo task;

    private HttpsURLConnection connection;

    /**
     * Set only by cancelTask, and only when a connection is open; it turns the final status into 3
     * instead of 5.
     */
    private boolean cancelled = false;

    /**
     * Copied from the TaskInfo only when non-empty, otherwise null; it is attached to every status
     * message.
     */
    private String fileName;

    /**
     * The Handler is created in a field initializer, so it runs on the looper of the thread that
     * constructs the DownloadTask; events are published there rather than on the download thread.
     */
    private static class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Object object = msg.obj;
            // sendStatus always puts a TaskInfo in obj, so any other message is ignored.
            if (!(object instanceof TaskInfo)) {
                return;
            }

            TaskInfo task = (TaskInfo) object;
            Intent intent = new Intent();
            IntentWrapper intentWrapper = IntentWrapper.wrap(intent);
            // 2: progress, 3: cancelled, 4: finished, 5: failed
            switch (msg.what) {
                case 2:
                    // Progress carries two extras: the expected size and the number of bytes
                    // written so far.
                    long packageSize = task.getPackageSize();
                    intent.putExtra(StringDecoder.decodeString("").intern(), packageSize);
                    long offset = task.getProgress();
                    intent.putExtra(StringDecoder.decodeString("").intern(), offset);
                    EventDispatcher.getInstance().publishStarted(intentWrapper);
                    break;
                case 4:
                    // The installer gets the download directory plus a fixed subpath, along with
                    // the file name. If getDownloadDir returns an empty string, the path is only
                    // that subpath.
                    InstallLauncher.startInstaller(ContextProvider.getInstance().getContext(),
                            getDownloadDir() + StringDecoder.decodeString("").intern(), task.getFileName());
                    // a finished download is reported like the other final states
                case 3:
                case 5:
                    // Cancelled, failed and, through the fall-through, finished downloads all
                    // publish one completion event whose bundle carries the status code.
                    Bundle bundle = new Bundle();
                    int status = msg.what;
                    bundle.putInt(StringDecoder.decodeString("").intern(), status);
                    intent.putExtras(bundle);
                    EventDispatcher.getInstance().publishCompleted(intentWrapper);
                    break;
                default:
                    break;
            }
        }
    }

    private Handler handler = new ProgressHandler();

    public DownloadTask(TaskInfo task) {
        this.task = task;
        if (!TextUtils.isEmpty(task.getFileName())) {
            fileName = task.getFileName();
        }
    }

    /**
     * Sends a fresh TaskInfo snapshot rather than the task's own object, so the handler reads
     * values fixed at send time; pStatus becomes msg.what.
     */
    private void sendStatus(int postion, long packageSize, String fileName, int pStatus) {
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setProgress(postion);
        taskInfo.setPackageSize(packageSize);
        taskInfo.setFileName(fileName);
        // Reading the field once into a local means a concurrent clearHandler between the check
        // and the send cannot cause a null dereference.
        Handler handler = this.handler;
        if (null == handler) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(pStatus, taskInfo));
    }

    private void saveToFile(TaskInfo task, String downloadDir) {
        String TAG = StringDecoder.decodeString("").intern();
        String IOE = StringDecoder.decodeString("").intern();
        // Fails before touching the disk: it reports status 5 with size -1 and unregisters the
        // task.
        if (task == null || TextUtils.isEmpty(task.getDownloadUrl())) {
            sendStatus(0, -1, this.fileName, 5);
            TaskManager.getTasks().remove(this);
            return;
        }

        String fileName = downloadDir + StringDecoder.decodeString("").intern();
        File file = new File(fileName);

        FileOutputStream stream = null;
        try {
            // Creates or truncates the target file; downloadFile wraps this stream and closes it
            // through its buffered wrapper.
            stream = new FileOutputStream(file);
            boolean result = downloadFile(task, stream, fileName);
            if (!result) {
                // A failed, cancelled or unverified download removes the whole download directory,
                // not just this file.
                FileUtils.deleteRecursively(new File(getDownloadDir()));
            }
        } catch (FileNotFoundException ex) {
            Logger.error(TAG, StringDecoder.decodeString("").intern() + ex.toString());
            // A file that cannot be opened reports failure here, because downloadFile never ran to
            // send a status.
            sendStatus(0, task.getPackageSize(), this.fileName, 5);
            TaskManager.getTasks().remove(this);
        } catch (Exception ex) {
            Logger.error(TAG, StringDecoder.decodeString("").intern() + ex.toString());
        } finally {
            if (null != stream) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger.error(TAG, IOE);
                }
            }
        }
    }

    private void closeStreams(InputStream in, OutputStream out) {
        String TAG = StringDecoder.decodeString("").intern();
        String IOE = StringDecoder.decodeString("").intern();
        if (null != in) {
            try {
                in.close();
            } catch (IOException e) {
                Logger.error(TAG, IOE + e.toString());
            }
        }
        if (null != out) {
            try {
                out.close();
            } catch (IOException e) {
                Logger.error(TAG, IOE + e.toString());
            }
        }
    }

    /**
     * Returns true only when a 200 or 206 response delivered exactly packageSize bytes, with
     * packageSize greater than zero, and their digest matches the task's hash ignoring case. For
     * any false outcome, finally reports status 3 or 5. That includes a null connection, another
     * response code or an exception. Finally also unregisters the task and disconnects in every
     * case.
     */
    private boolean downloadFile(TaskInfo task, OutputStream fileOutStream, String fileName) {
        String TAG = StringDecoder.decodeString("").intern();
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        int offset = 0;
        long packageSize = -1;
        boolean result = false;
        try {
            // Kept in the field so cancelTask can disconnect it from another thread; that makes a
            // blocked read throw, which ends the loop through the catch.
            connection = HttpConnector.getInstance().openConnection(task.getDownloadUrl());
            if (null == connection) {
                return false;
            }

            connection.connect();

            int code = connection.getResponseCode();
            // Any other response code skips the body, leaves result false and ends in a failure
            // status from finally.
            if (HttpURLConnection.HTTP_OK == code || HttpURLConnection.HTTP_PARTIAL == code) {
                packageSize = task.getPackageSize();
                in = new BufferedInputStream(connection.getInputStream(), 8192);
                out = new BufferedOutputStream(fileOutStream, 8192);

                byte data[] = new byte[8192];
                int count;
                long old = 0;

                while (true) {
                    if ((count = in.read(data)) == -1) {
                        break;
                    }

                    out.write(data, 0, count);
                    offset += count;

                    long now = System.currentTimeMillis();
                    // progress is reported at most once a second
                    if (Math.abs(now - old) > 1000) {
                        old = now;
                        // Because old starts at 0, the first chunk always reports. Example: with
                        // packageSize 20000 and reads of 8192, 8192 and 3616 bytes, 8192 is
                        // reported at once. Later reads within that second are not reported, and a
                        // report that lands exactly on 20000 is skipped because the final status
                        // follows.
                        if (offset == packageSize) {
                            // continue skips only the progress message; the loop still reads until
                            // end of stream.
                            continue;
                        }

                        sendStatus(offset, packageSize, this.fileName, 2);
                    }
                }

                // Closing flushes the buffered output to disk before the digest is computed.
                // Nulling the references keeps finally from closing them a second time.
                closeStreams(in, out);
                in = null;
                out = null;

                // The size check uses the expected size from the task, so a size of zero or less
                // never verifies.
                if (offset == packageSize && packageSize > 0 && !TextUtils.isEmpty(task.getFileHash())
                        && task.getFileHash().equalsIgnoreCase(
                        FileUtils.computeFileDigest(fileName, StringDecoder.decodeString("").intern()))) {
                    result = true;
                } else {
                    result = false;
                }

                if (result) {
                    sendStatus(offset, packageSize, this.fileName, 4);
                }
            }
        } catch (Exception e) {
            // finally runs before this return takes effect and sends status 3 or 5, since result
            // is still false.
            Logger.error(TAG, StringDecoder.decodeString("").intern() + e.toString());
            return false;
        } finally {
            if (!result) {
                sendStatus(offset, packageSize, this.fileName, (cancelled ? 3 : 5));
            }

            closeStreams(in, out);
            TaskManager.getTasks().remove(DownloadTask.this);
            disconnect();
        }

        return result;
    }

    private void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Returns the storage path plus a fixed subdirectory, creating it if needed. It returns an
     * empty string when there is no storage path or the directory cannot be created, and callers
     * append to the result either way.
     */
    private static String getDownloadDir() {
        String downloadDir = ContextProvider.getInstance().getStoragePath();
        if (TextUtils.isEmpty(downloadDir)) {
            return "";
        }

        String dir = downloadDir + StringDecoder.decodeString("").intern();
        File cacheFile = new File(dir);

        if (!cacheFile.exists()) {
            if (!cacheFile.mkdirs()) {
                return "";
            }
        }

        return dir;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Registered before the download starts; the completion and failure paths in saveToFile
        // and downloadFile remove it.
        TaskManager.addTask(this);
        saveToFile(task, getDownloadDir());
        return null;
    }

    /**
     * Runs on a new thread so the caller does not wait for the disconnect or the file deletion. A
     * cancel that arrives before a connection exists leaves cancelled false, so it ends as failure
     * rather than cancellation. The download directory is deleted in either case.
     */
    public void cancelTask() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (connection != null) {
                    cancelled = true;
                    connection.disconnect();
                }

                FileUtils.deleteRecursively(new File(getDownloadDir()));
            }
        });
        thread.start();
    }

    public void clearHandler() {
        // sendStatus then drops later status messages, so no further events or installer launch
        // happen for this task.
        handler = null;
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this after cancel(); it leads to the same teardown as cancelTask.
        super.onCancelled();
        cancelTask();
    }
}
