package com.quadavio.scan

/**
 * 扫码页从后台返回时的处理动作。
 */
enum class ScanResumeAction {
    /** 权限缺失时停止相机。 */
    STOP_FOR_PERMISSION_MISSING,

    /** 权限缺失且相机仍在启动时取消启动。 */
    CANCEL_STARTING_FOR_PERMISSION_MISSING,

    /** 权限缺失且相机已启动时释放资源。 */
    RELEASE_STARTED_FOR_PERMISSION_MISSING,

    /** 权限齐备但相机还未启动时启动相机。 */
    START_CAMERA,

    /** 相机正在启动时等待，不重复启动。 */
    WAIT_FOR_CAMERA_STARTING,

    /** 相机已启动时只恢复分析。 */
    RESUME_ANALYSIS,
}
