/*
 * Request parameters for a paged card list: a card type, one of the two constants, and a
 * last-update time string, on top of whatever PageableRequest carries.
 */
package com.belvalor.xiangla.api.beans;

public class CarListRequest extends PageableRequest {
    /**
     * 实物清单
     */
    public static final int SHIWU_CARD = 1;
    /**
     * 电子格式清单
     */
    public static final int DIANZI_CARD = 2;
    /**
     * Stays 0 unless set; only SHIWU_CARD (1) and DIANZI_CARD (2) are defined here.
     */
    private int cardType;
    private String lastUpdateTime;// 最近修改时间

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * 设置最近修改时间
     *
     * @param lastModifyTime
     */
    public void setLastUpdateTime(String lastModifyTime) {
        this.lastUpdateTime = lastModifyTime;
    }
}
