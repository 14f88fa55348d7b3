/*
 * Downloads one byte range of a remote file into a shared local file on an AsyncTask, and reports
 * progress, completion, error and cancellation to a single listener. start cancels any running
 * task and launches a new DownloadTask only while bytes of the range remain. The task sends a
 * Range request from startPosition plus the bytes already written, writes at that same file
 * offset, and calls setCurrentDownloaded after each chunk, which drives the listener's downloading
 * callback. When the task ends, onPostExecute or onCancelled picks which listener method is
 * called, and isFinish and isError read the flags the task set.
 */
package com.belvalor.xiangla.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadJob {
    private String filePath;
    private String fileUrl;
    /**
     * Byte offset, in both the remote file and the local file, where this job's range begins.
     */
    private int startPosition;
    /**
     * Length of the range in bytes, so its last byte is startPosition + downloadSize - 1.
     */
    private long downloadSize;
    /**
     * Bytes of the range written so far. A request adds it to startPosition, so a restarted job
     * continues where it stopped.
     */
    private long mDownloaded;
    private DownloadTask mDownloadTask;
    private DownloadJobListener mListener;
    private int threadId;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Progress starts at zero, so a new job requests its whole range.
     */
    public DownloadJob(String url, String filePath, int startPos, long downloadSize) {
        this.filePath = filePath;
        this.fileUrl = url;
        this.startPosition = startPos;
        this.downloadSize = downloadSize;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    /**
     * Cancels the previous task first, so that only one task writes this range at a time. A job
     * whose progress already equals downloadSize starts no task and sends no callbacks.
     */
    public void start() {
        cancle();
        if (this.mDownloaded < downloadSize) {
            mDownloadTask = new DownloadTask();
            mDownloadTask.execute();
        }
    }

    public interface DownloadJobListener {
        void downloadStarted(DownloadJob job);

        void downloading(DownloadJob job, long downloadedSize);

        void downloadEnded(DownloadJob job);

        void downloadError(DownloadJob job);

        void downloadCanclled(DownloadJob job);
    }

    public void setListener(DownloadJobListener listener) {
        mListener = listener;
    }

    public DownloadJobListener getListener() {
        return mListener;
    }

    /**
     * Called by the background task after each written chunk, so the listener's downloading
     * callback runs on the worker thread.
     */
    public void setCurrentDownloaded(long downloadedSize) {
        this.mDownloaded = downloadedSize;
        if (mListener != null) {
            mListener.downloading(this, mDownloaded);
        }
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getDownloaded() {
        return mDownloaded;
    }

    public void notifyDownloadStarted() {
        if (mListener != null) {
            mListener.downloadStarted(this);
        }
    }

    public void notifyDownloadEnded() {
        if (mListener != null) {
            mListener.downloadEnded(this);
        }
    }

    public void notifyDownloadError() {
        if (mListener != null) {
            mListener.downloadError(this);
        }
    }

    /**
     * Acts only on a task that exists and is not yet cancelled, so a second call does nothing.
     */
    public void cancle() {
        if (mDownloadTask != null && !mDownloadTask.isDownloadingCancelled()) {
            this.mDownloadTask.cancle();
        }
    }

    /**
     * Only cancellation clears this, so it stays true after the task has completed.
     */
    public boolean isWorking() {
        return mDownloadTask != null && !mDownloadTask.isDownloadingCancelled();
    }

    /**
     * Percent of this job's range, e.g. 300 of 1200 bytes gives 25. A downloadSize of 0 makes the
     * long division throw ArithmeticException.
     */
    public int getProgress() {
        return (int) (mDownloaded * 100 / downloadSize);
    }

    public void notifyDownloadCancle() {
        if (mListener != null) {
            mListener.downloadCanclled(this);
        }
    }

    /**
     * Uses the same fields as equals. Progress, listener and task are left out, so a job's hash
     * stays the same while it downloads.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (downloadSize ^ (downloadSize >>> 32));
        result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
        result = prime * result + ((fileUrl == null) ? 0 : fileUrl.hashCode());
        result = prime * result + startPosition;
        result = prime * result + threadId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DownloadJob other = (DownloadJob) obj;
        if (downloadSize != other.downloadSize)
            return false;
        if (filePath == null) {
            if (other.filePath != null)
                return false;
        } else if (!filePath.equals(other.filePath))
            return false;
        if (fileUrl == null) {
            if (other.fileUrl != null)
                return false;
        } else if (!fileUrl.equals(other.fileUrl))
            return false;
        if (startPosition != other.startPosition)
            return false;
        if (threadId != other.threadId)
            return false;
        return true;
    }

    /**
     * True only after onPostExecute saw the whole range written, never while the task is running.
     */
    public boolean isFinish() {
        return this.mDownloadTask != null && mDownloadTask.isFinish();
    }

    public boolean isError() {
        return this.mDownloadTask != null && mDownloadTask.isErrorOccur();
    }


    /**
     * An inner class, so it can call the job's notify methods and read its range. Its three flags
     * record how the last run ended.
     */
    class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        private boolean cancle = false;
        private boolean error = false;
        private boolean finish = false;

        @Override
        public void onPreExecute() {
            // Resets the flags, so a job started again does not report the previous run's outcome.
            notifyDownloadStarted();
            error = false;
            finish = false;
        }

        public boolean isErrorOccur() {
            return error;
        }

        public boolean isFinish() {
            return finish;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                return downloadFile(DownloadJob.this);
            } catch (IOException e) {
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {

            // Completion needs a true result and the full range written. Example: a 1000-byte
            // range whose loop stopped at 600 bytes goes to the cancelled branch if it was
            // cancelled and to the error branch otherwise.
            if (result && getDownloadSize() > 0 && getDownloaded() == getDownloadSize()) {
                finish = true;
                notifyDownloadEnded();
            } else if (isDownloadingCancelled()) {
                notifyDownloadCancle();
            } else {
                error = true;
                notifyDownloadError();
            }

        }

        /**
         * Returns false on a reply other than 206 (or 200 for a range from byte 0) and on any
         * exception. Returns true once the read loop stops, whether or not the range is complete.
         */
        public Boolean downloadFile(DownloadJob job) throws IOException {
            try {


                URL u = new URL(job.getFileUrl());
                System.out.println("begin downloading");
                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");
                // A GET carries no request body.
                c.setDoOutput(false);
                c.setDoInput(true);
                System.out.println("before connect ");
                // The end of an HTTP byte range is inclusive
                c.setRequestProperty("Range", "bytes=" + (job.getStartPosition() + job.getDownloaded()) + "-" + (job.getStartPosition() + job.getDownloadSize() - 1));
                // For startPosition 1000 with 200 bytes done and size 500, the header reads
                // bytes=1200-1499. With a 10 s read timeout, a stalled stream throws, and that run
                // ends in the error branch.
                c.setReadTimeout(10000);
                c.connect();
                // 206 is the partial-content reply to a range request. 200 is the whole file, so it
                // is taken only for a range that starts at byte 0.
                if ((c.getResponseCode() == HttpURLConnection.HTTP_OK && job.getStartPosition() + job.getDownloaded() == 0)
                        || c.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {

                    String path = job.getFilePath();
                    // The Downloader creates and sizes this file. Each job seeks into its own part
                    // of it.
                    File file = new File(path);
                    RandomAccessFile randomAccessFile = null;
                    try {
                        //文件写入的开始位置
                        randomAccessFile = new RandomAccessFile(file, "rwd");
                        //将记录的指针移动到该线程负责下载资源的开始位置
                        randomAccessFile.seek(job.getStartPosition() + job.getDownloaded());
                        //读取网络数据
                        InputStream in = c.getInputStream();
                        // Each 1024-byte chunk leads to one listener callback, and through it one
                        // recorder save.
                        byte[] buffer = new byte[1024];
                        int length ;

                        //循环读取数据，如果读取到流末尾或已取消，则循环终止
                        while ((length = in.read(buffer)) > 0&&!cancle) {
                            // Writes at the file pointer that the seek set. Each write moves the
                            // pointer forward, so chunks follow each other in order.
                            randomAccessFile.write(buffer, 0, length);
                            // Progress is raised only after the write, so a saved job never counts
                            // bytes that were not written.
                            job.setCurrentDownloaded(job.getDownloaded() + length);
                        }
                        // Returns true whether the stream ended or the loop was cancelled. Callers
                        // compare the written bytes with the range to tell the two apart.
                        return true;
                    } finally {
                        if (randomAccessFile != null) {
                            // A failure on close is ignored and does not change the result.
                            try {
                                randomAccessFile.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }

            } catch (Throwable e) {
                // Any failure, such as a timeout or a bad URL, is printed and leads to the false
                // return below.
                e.printStackTrace();
            }
            return false;
        }

        /**
         * A cancelled task gets this instead of onPostExecute.
         */
        @Override
        public void onCancelled() {
            // After cancel(false), AsyncTask calls this when doInBackground returns, so the job
            // reports cancellation even if the loop returned true.
            notifyDownloadCancle();
        }

        public void cancle() {
            // cancel(false) does not interrupt the thread. The flag stops the read loop once the
            // current read returns.
            super.cancel(false);
            cancle = true;
        }

        public boolean isDownloadingCancelled() {
            // Covers both this flag and AsyncTask's own cancel state.
            return cancle || super.isCancelled();
        }
    }



}
