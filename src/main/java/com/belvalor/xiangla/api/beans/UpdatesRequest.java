/*
 * Request base carrying a last-updated time string, used to ask only for data changed after that
 * time.
 */
package com.belvalor.xiangla.api.beans;

public class UpdatesRequest extends ApiRequest {
    private String lastUpdatedTime;// 最近修改日期, 该日期之后的数据

    public String getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(String lastModifyTime) {
        this.lastUpdatedTime = lastModifyTime;
    }
}
