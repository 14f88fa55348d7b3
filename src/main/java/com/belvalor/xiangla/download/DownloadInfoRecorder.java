/*
 * Keeps download jobs by URL so a Downloader can resume an interrupted download.
 */
package com.belvalor.xiangla.download;

import java.util.List;

public interface DownloadInfoRecorder {

    boolean delete(String url);


    void save(DownloadJob job);

    void flush();

    List<DownloadJob> query(String url);
}
