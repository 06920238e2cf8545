/*
 * Holds one volatile flag, set when a gallery flow starts and cleared when it ends; resuming the
 * camera is allowed only while clear.
 */
package com.quadavio.scan.gallery

/**
 * 相册流程独立状态容器。
 *
 * 记录“相册识别是否正在进行中”这一标志。
 */
public class GalleryScanState {
    @Volatile
    private var galleryFlowActive: Boolean = false

    public fun onGalleryFlowStarted() {
        galleryFlowActive = true
    }

    public fun onGalleryFlowFinished() {
        galleryFlowActive = false
    }

    public fun shouldResumeCamera(): Boolean {
        return !galleryFlowActive
    }
}
