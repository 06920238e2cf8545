/*
 * Maps camera permission and CameraStartState to a ScanResumeAction as a pure function with no
 * side effects; ScanActivity.resumeScan carries out the result. Without permission, a starting
 * camera is cancelled, a started one is released, and every other state is just stopped. With
 * permission, a starting camera is waited on, a started one only resumes analysis, and an idle,
 * failed, cancelled or stopped camera is started again.
 */
package com.quadavio.scan

import com.quadavio.scan.camera.CameraStartState

/**
 * 根据权限和相机状态决定扫码页恢复后的动作。
 */
object ScanResumePolicy {
    /**
     * 根据扫码页权限和相机生命周期状态选择下一步动作。
     *
     * @param hasCameraPermission 当前是否已经授予相机权限。
     * @param cameraState 当前相机启动状态机状态。
     * @return 恢复扫码页时应执行的动作。
     */
    fun decide(
        hasCameraPermission: Boolean,
        cameraState: CameraStartState.State,
    ): ScanResumeAction {
        return if (!hasCameraPermission) {
            when (cameraState) {
                CameraStartState.State.STARTING -> ScanResumeAction.CANCEL_STARTING_FOR_PERMISSION_MISSING
                CameraStartState.State.STARTED -> ScanResumeAction.RELEASE_STARTED_FOR_PERMISSION_MISSING
                CameraStartState.State.IDLE,
                CameraStartState.State.FAILED,
                CameraStartState.State.CANCELLED,
                CameraStartState.State.STOPPED -> ScanResumeAction.STOP_FOR_PERMISSION_MISSING
            }
        } else {
            when (cameraState) {
                CameraStartState.State.STARTING -> ScanResumeAction.WAIT_FOR_CAMERA_STARTING
                CameraStartState.State.STARTED -> ScanResumeAction.RESUME_ANALYSIS
                CameraStartState.State.IDLE,
                CameraStartState.State.FAILED,
                CameraStartState.State.CANCELLED,
                CameraStartState.State.STOPPED -> ScanResumeAction.START_CAMERA
            }
        }
    }
}
