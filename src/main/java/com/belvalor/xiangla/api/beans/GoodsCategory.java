package com.belvalor.xiangla.api.beans;

/**
 * 商品类别
 */
public class GoodsCategory extends ApiPacket {
}
