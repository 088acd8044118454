package com.welretor.bean;

import java.io.Serializable;

/**
 * 一条数据
 */

public class Record implements Serializable {
    /**
     * Defaults to 0 until setRecordsType is called.
     */
    private int recordsType;
    private boolean isEmpty =false; //数据是否为空 默认是false

    /**
     * 获取recordsType类型
     * @return
     */
    public int getRecordsType() {
        return recordsType;
    }

    /**
     * 设置recordsType类型
     * @param recordsType
     */
    public void setRecordsType(int recordsType) {
        this.recordsType = recordsType;
    }

    /**
     * 判断此条数据是否为空
     * @return true 为空 反之 false
     */
    public boolean isEmpty() {
        return isEmpty;
    }

    /**
     * 设置此条数据是否为空 （默认是false）
     * @param isEmpty true 为空 反之 false
     */
    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }
}
