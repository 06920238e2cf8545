package com.quadavio.customerservice.cn.core

//sdk的状态记录
object SDKState {
    /**
     * State starts at STATE_NONE; the values rise with init progress.
     */
    const val STATE_NONE: Int = 0 //初始化,默认
    const val STATE_INIT_ING: Int = 1 //sdk初始化中
    const val STATE_INIT_FINISH: Int = 2 //sdk初始化完毕

    //sdk的状态标志
    var state: Int = STATE_NONE

}
