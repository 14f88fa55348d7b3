/*
 * Base for API data beans; toJson hands the instance itself to SerializerUtils for serialization.
 */
package com.belvalor.xiangla.api.beans;

import com.belvalor.xiangla.api.SerializerUtils;

/**
 * 接口数据包基类
 */
public abstract class ApiPacket {

    /**
     * 将当前实例转为json
     *
     * @return
     */
    public String toJson() {
        return SerializerUtils.toJson(this);
    }
}
