/*
 * Downloads one URL into localPath by splitting it into byte ranges, one DownloadJob each, and
 * passes their combined progress to registered DownloadListeners. start checks the length with a
 * GET. For a new file it sizes the file and clears old records. For an existing file it restores
 * the saved jobs from the recorder. It then starts every job with this object as the listener, and
 * blocks in Looper.loop. Job callbacks save or flush progress through the recorder, add up the
 * bytes downloaded by all jobs, and report completion once every job has finished.
 */
package com.belvalor.xiangla.download;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Downloader implements DownloadJob.DownloadJobListener {
    public static final int MIN_PACKAGE_SIZE = 1024 * 1024;
    private String url;
    /**
     * Number of ranges. On resume it is replaced by the number of saved jobs.
     */
    private int threadCount = 1;
    /**
     * Taken from the Content-Length of the 200 reply.
     */
    private int totalLen = 0;
    private String localPath;
    private DownloadInfoRecorder downloadInfoRecorder;
    /**
     * Set when the recorder returned saved jobs. Those jobs are then reused instead of new ranges
     * being made.
     */
    private boolean hasLog = false;
    /**
     * Job progress at the last recorder flush. It is shared by all jobs, so their percentages are
     * compared against the same value.
     */
    private int downloadPercent = 0;
    private List<DownloadJob> downloadJobs;
    private int precent;
    private boolean started = false;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public DownloadInfoRecorder getDownloadInfoRecorder() {
        return downloadInfoRecorder;
    }

    public void setDownloadInfoRecorder(DownloadInfoRecorder downloadInfoRecorder) {
        this.downloadInfoRecorder = downloadInfoRecorder;
    }

    public interface DownloadListener {
        void downloadStarted();

        void downloading(int totalLen, int downloadedLen);

        void downloadFinish();

        void downloadError(int threadId, DownloadJob job);
    }

    /**
     * Copy-on-write lets listeners be added or removed while a callback loop, possibly on a worker
     * thread, iterates without error.
     */
    private CopyOnWriteArrayList<DownloadListener> downloadListeners = new CopyOnWriteArrayList<DownloadListener>();

    public void addDownloadListener(DownloadListener downloadListener) {
        downloadListeners.add(downloadListener);
    }

    public void removeDownloadListener(DownloadListener downloadListener) {
        downloadListeners.remove(downloadListener);
    }


    /**
     * Looper.prepare throws if this thread already has a Looper, so call start once per thread.
     * Looper.loop does not return until the looper quits, which is why started is set before it.
     */
    public void start() throws IOException {
        started = false;
        Looper.prepare();
        checkNull();
        //建议查询文件长度、同时创建一个本地文件
        HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
        conn.setRequestMethod("GET");
        conn.setReadTimeout(10000);
        conn.connect();
        // On any other reply no jobs are made, but started still becomes true and the loop still
        // runs.
        if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
            totalLen = conn.getContentLength();
            // Example: 10,000,003 bytes over 3 threads gives packetSize 3,333,334 and remain 1.
            // The jobs start at 0, 3,333,334 and 6,666,668, and the last one takes 3,333,335
            // bytes, ending at byte 10,000,002.
            int packetSize = totalLen/threadCount;
            int remain = totalLen%threadCount;
            File file = new File(localPath);
            // A new file is sized to totalLen so that each job can seek to its offset. Records for
            // this URL are deleted because they describe an earlier file.
            if(!file.exists()){
                file.createNewFile();
                RandomAccessFile randomAccessFile = null;
                try {
                    randomAccessFile = new RandomAccessFile(file, "rwd");
                    randomAccessFile.setLength(totalLen);
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if(randomAccessFile!=null){
                        try{
                            randomAccessFile.close();
                        }catch (Exception e){
                        }
                    }
                }
                if (downloadInfoRecorder != null) {
                    downloadInfoRecorder.delete(url);
                }
            }else {
               // With no recorder, or with no saved jobs, hasLog stays false and fresh ranges are
               // written over the existing file.
               if (downloadInfoRecorder != null) {
                    downloadJobs = downloadInfoRecorder.query(url);
                    if (downloadJobs != null && downloadJobs.size() > 0) {
                        hasLog = true;
                        if (downloadJobs.size() != threadCount) {
                            // threadCount follows the saved list so that downloadJobs.get(i) below
                            // stays within bounds.
                            threadCount = downloadJobs.size();
                        }
                    }
                }
            }

            // Reached for a new file, or when the query returned null.
            if (downloadJobs == null) {
                downloadJobs = new ArrayList<DownloadJob> ();
            }
            for(int i=0;i<threadCount;i++){
                long downloadSize;
                DownloadJob downloadJob;
                if (hasLog) {
                    // A restored job keeps the range and progress the recorder gave it, and its
                    // start requests only the rest.
                    downloadJob = downloadJobs.get(i);
                } else {
                    if(i==threadCount-1){
                        downloadSize = packetSize+remain;
                    }else{
                        downloadSize = packetSize;
                    }
                    // Offsets are packetSize * i, so the remainder sits at the end of the last
                    // range.
                    downloadJob = new DownloadJob(url,localPath,packetSize*i,downloadSize);
                    downloadJob.setThreadId(i);
                    downloadJobs.add(downloadJob);

                }

                // The listener is set before start, so this object receives every callback from
                // the job's task.
                downloadJob.setListener(this);
                downloadJob.start();
            }
            // Listeners hear of the start only after all jobs have been launched.
            for (DownloadListener downloadListener : downloadListeners) {
                downloadListener.downloadStarted();
            }

        }
        started = true;
        Looper.loop();
    }

    public boolean isStarted() {
        return started;
    }

    public List<DownloadJob> getDownloadJobs() {
        return downloadJobs;
    }

    private void checkNull() {
        if (url == null) {
            throw new NullPointerException("url is null");
        }
        if (localPath == null) {
            throw new NullPointerException("local path is null");
        }
    }

    @Override
    public void downloadStarted(DownloadJob job) {

    }

    @Override
    public void downloading(DownloadJob job, long downloadedSize) {
        // Runs once per chunk on a job's worker thread. The job is saved each time, but a flush
        // happens only when its progress exceeds the last flush point by more than 5, e.g. from 0
        // at 6 percent, and next above 11.
        if (downloadInfoRecorder != null) {
            downloadInfoRecorder.save(job);
        }
        if (job.getProgress() > downloadPercent + 5) {
            downloadPercent = job.getProgress();
            if (downloadInfoRecorder != null) {
                downloadInfoRecorder.flush();
            }
        }

        int size = 0;
        // The total is rebuilt from every job, so it does not depend on which job called.
        for (DownloadJob downloadJob : downloadJobs) {
            size += downloadJob.getDownloaded();
        }
        for (DownloadListener downloadListener : downloadListeners) {
            downloadListener.downloading(totalLen, size);
        }
        // For 2,500,000 of 10,000,000 bytes this gives 25. It uses float, so size * 100 cannot
        // overflow int.
        precent = (int)((float)size*100/totalLen);
    }

    public int getPrecent() {
        return precent;
    }

    @Override
    public void downloadEnded(DownloadJob job) {
        if (downloadInfoRecorder != null) {
            downloadInfoRecorder.save(job);
        }
        boolean finish = false;
        // finish ends up true only if every job reports isFinish. The loop stops at the first job
        // that has not finished.
        for (DownloadJob downloadJob : downloadJobs) {
            finish = downloadJob.isFinish();
            if (!finish) {
                break;
            }
        }
        if (finish) {
            for (DownloadListener downloadListener : downloadListeners) {
                // A final full progress report comes before downloadFinish.
                downloadListener.downloading(totalLen, totalLen);
                downloadListener.downloadFinish();
            }
        }
    }

    @Override
    public void downloadError(DownloadJob job) {
        // Flushes saved progress so a later start can resume. The other jobs keep running.
        if (downloadInfoRecorder != null) {
            downloadInfoRecorder.flush();
        }
        for (DownloadListener downloadListener : downloadListeners) {
            downloadListener.downloadError(job.getThreadId(), job);
        }

    }

    @Override
    public void downloadCanclled(DownloadJob job) {
        // Flushing on cancel keeps the records as up to date as the bytes written.
        if (downloadInfoRecorder != null) {
            downloadInfoRecorder.flush();
        }
    }
    /**
     * Cancels each job, and each running task then stops after its current read. Until start
     * has made jobs (it makes them only on a 200 reply) there is nothing to cancel.
     */
    public void stop() {
        if (downloadJobs == null) {
            return;
        }
        for (DownloadJob downloadJob : downloadJobs) {
            downloadJob.cancle();
        }

    }
}
