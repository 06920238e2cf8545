/*
 * Host contract: the activity supplies picker registration, resolver and fragment manager;
 * isActive gates UI work; pause and resume carry a source tag.
 */
package com.quadavio.scan.gallery

import androidx.fragment.app.FragmentActivity
import com.quadavio.scan.ScanConfig

/**
 * 相册识别模块对外依赖的最小宿主接口。
 */
public interface GalleryScanHost {
    /**
     * 宿主 Activity。
     */
    public val activity: FragmentActivity
    public val scanConfig: ScanConfig
    public val isActive: Boolean

    public fun log(msg: String, throwable: Throwable? = null)

    public fun pauseScan(from: String)

    public fun resumeScan(from: String)

    public fun onGalleryScanSuccess(url: String)

    public fun dp(v: Float): Int
}
