/*
 * Result base that stores the last-updated time as a raw string; subclasses such as TemplateTopics
 * add their data beside it.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 保存执行成功之后的最近修改时间
 * 
 */
public class UpdatesResult extends ApiPacket {
    private String lastUpdatedTime;// 最近修改时间

    public String getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(String lastModifyTime) {
        this.lastUpdatedTime = lastModifyTime;
    }
}
