package com.belvalor.xiangla.api.beans;

/**
 * 对请求 ------ 卡片(贺卡或固定卡片的)祝福列表信息
 *
 */
public class CardBlessingRequest extends ApiRequest {
    private String cardId;// 卡片Id
    /**
     * Stays 0 until set.
     */
    private int pageSize;// 页面大小
    /**
     * Defaults to 1, so an unset request asks for the page before timestamp.
     */
    private int toPrevious = 1;// 0或1,0查询id的下一页，1是查询id的上一页
    /**
     * Held as a string, so a millisecond value from Date.getTime() must be converted before
     * setting.
     */
    private String timestamp;// 时间戳

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 返回值等于1, 查询time之前的消息,否则查询time之后的消息,默认值 : 1.
     *
     * @return
     */
    public int getToPrevious() {
        return toPrevious;
    }

    /**
     * 设置查询方式, <br>
     * 1 查询{@link #timestamp} 之前的消息, <br>
     * 其它, 查询{@link #timestamp}之后的消息 ,默认值 : 1.
     *
     * @param toPrevious
     */
    public void setToPrevious(int toPrevious) {
        this.toPrevious = toPrevious;
    }

    /**
     * 返回时间戳
     *
     * @return 时间戳
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * 设置时间戳 参考值 : new Date().getTime().
     *
     * @param timestamp
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
