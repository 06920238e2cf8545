package com.quadavio.sklandsdk

/**
 * interface of the skland
 */
@Suppress("unused")
interface ISKLandAPI {
    /**
     * check if the skland app is installed
     */
    fun isSKLandInstalled(): Boolean

    /**
     * open skland app download page
     */
    fun redirectToSKLandDownloadPage()

    /**
     * quick publish to skland app
     */
    fun sharePostToSKLand(data: ShareData, launchSource: String): Boolean
}
