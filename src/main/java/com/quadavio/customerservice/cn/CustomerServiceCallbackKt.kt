@file:JvmName("CustomerServiceCallbackKt")

package com.quadavio.customerservice.cn

/** 客服中心被关闭 */
val SDK_CODE_CLOSE_SUCCESS = 0
/** 关闭客服中心失败 */
val SDK_CODE_CLOSE_FAILED = 1
/** 客服SDK尚未初始化，无法打开客服中心 */
val SDK_CODE_OPEN_FAILED_NOT_INIT = 2
/** 客服中心已经打开，无法重复打开 */
val SDK_CODE_OPEN_FAILED_OTHER_OPENED = 3
/** 客服中心的配置信息错误 */
val SDK_CODE_OPEN_FAILED_CONFIG_ERROR = 4
/** 客服SDK参数错误 */
val SDK_CODE_OPEN_FAILED_PARAM_ERROR = 5
