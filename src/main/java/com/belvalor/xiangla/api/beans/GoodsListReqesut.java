package com.belvalor.xiangla.api.beans;

/**
 * 商品列表请求
 */
public class GoodsListReqesut extends PageableRequest {
}
