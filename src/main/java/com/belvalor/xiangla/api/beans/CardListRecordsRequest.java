package com.belvalor.xiangla.api.beans;

/**
 * 亲情卡最近发送祝福列表请求
 */
public class CardListRecordsRequest extends PageableRequest {
}
