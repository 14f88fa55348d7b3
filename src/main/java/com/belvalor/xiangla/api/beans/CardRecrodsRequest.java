/*
 * Card-record request with card ID, page size and paging direction, declared without accessors.
 */
package com.belvalor.xiangla.api.beans;

/**
 * 卡片(贺卡或固定卡片的)祝福列表信息请求
 *
 */
public class CardRecrodsRequest extends ApiPacket {
    private String cardId;// 贺卡Id
    private int pageSize;// 页面大小
    private int toPrevious;// 0或1,0查询id的下一页，1是查询id的上一页
}
