/*
 * Computes a SHA-256 digest of the running app's own first signing certificate, read through
 * PackageManager. certDigest asks firstSignature for a Signature and hashes its encoded bytes. A
 * lookup failure or a missing signer becomes null, so callers must handle a null digest.
 */
package com.quadavio.cloud.security.internal

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Build

import java.security.MessageDigest

/**
 * 包签名证书探测器。
 *
 * 使用 PackageManager 读取当前 APK 签名证书的原始字节，并计算 SHA-256。
 */
object SigningCertProbe {

    /**
     * 获取当前应用签名证书的 SHA-256 摘要（原始字节）。
     *
     * @param context 应用上下文
     * @return SHA-256 摘要字节数组；若探测失败则返回 null
     */
    fun certDigest(context: Context): ByteArray? {
        // Returns null without hashing when no signer could be read, so a null result never stands
        // for a digest of empty input.
        val signature = firstSignature(context) ?: return null
        val digest = MessageDigest.getInstance("SHA-256")
        return digest.digest(signature.toByteArray())
    }

    private fun firstSignature(context: Context): Signature? {
        val pm = context.packageManager
        val pkg = context.packageName

        // API 算法差异：优先使用 Android 9.0+ 的 GET_SIGNING_CERTIFICATES，其次回退 GET_SIGNATURES
        return try {
            // On API 28 and above only apkContentsSigners is consulted, and when several signers
            // are present only the first array entry is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val pkgInfo = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES)
                val signingInfo: SigningInfo? = pkgInfo.signingInfo
                signingInfo?.apkContentsSigners?.firstOrNull()
            } else {
                @Suppress("DEPRECATION")
                val pkgInfo = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES)
                @Suppress("DEPRECATION")
                pkgInfo.signatures?.firstOrNull()
            }
        } catch (e: Exception) {
            // Any exception from getPackageInfo, such as NameNotFoundException, is swallowed and
            // reported as null.
            null
        }
    }
}
