package com.quadavio.cloud.core.model

/**
 * 云游戏调用结果码
 *
 * @param code 结果码
 */
enum class CloudCallResultCode(val code: Int) {
    /**
     * 成功
     */
    SUCCESS(0),

    /**
     * 参数非法
     */
    ILLEGAL_PARAM(-1),

    /**
     * 管线未连接
     */
    PIPELINE_NOT_CONNECTED(-2),

    /**
     * 下载数据失败
     */
    DOWNLOAD_FAILED(-3),

    /**
     * 上传失败
     */
    UPLOAD_FAILED(-4),

    /**
     * 不支持的命令
     */
    COMMAND_NOT_SUPPORTED(-5)
}
