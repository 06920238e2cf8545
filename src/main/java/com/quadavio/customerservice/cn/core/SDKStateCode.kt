/*
 * Result codes for SDK calls: zero means success, the positive values name init and parameter
 * errors, and -1 marks a null context.
 */
package com.quadavio.customerservice.cn.core

object SDKStateCode {
    const val SDK_CODE_SUCCESS: Int = 0 //调用sdk成功

    /******************down:调用出错******************/
    const val SDK_CODE_ERROR_NOT_INIT: Int = 1 //sdk初始化未成功
    const val SDK_CODE_ERROR_INIT_ING: Int = 2 //sdk正在初始化中
    const val SDK_CODE_ERROR_REPEAT_INIT: Int = 3 //sdk重复初始化
    const val SDK_CODE_ERROR_PARAMS_ERROR: Int = 4 //传入的参数有误
    const val SDK_CODE_ERROR_NULL_CONTEXT: Int = -1 //context为null
}
