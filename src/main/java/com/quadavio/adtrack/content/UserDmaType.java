package com.quadavio.adtrack.content;

/**
 * NONE means no choice has been recorded yet. It is not the same as DENIED.
 */
public enum  UserDmaType {
    //未设置
    NONE,
    //同意
    GRANTED,
    //拒绝
    DENIED,
    //不适用dma政策
    NON_EAA
}
