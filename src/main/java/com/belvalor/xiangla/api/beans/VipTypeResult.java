package com.belvalor.xiangla.api.beans;

/**
 * VIP类型
 */
public class VipTypeResult extends ApiPacket {
}
