package com.belvalor.xiangla.api.beans;

/**
 * 商城首页信息
 */
public class MarketHome extends ApiPacket {
}
