/*
 * Answers questions about installed packages through the package manager: whether an app is
 * installed, its APK path, its version name, its manifest meta-data and a hash of its signing
 * certificate. Each lookup catches its own failures and returns false or an empty string instead
 * of throwing. A missing package is logged as a warning and any other exception as an error.
 * Methods that take an optional Context fall back to the global application when it is null.
 */
package com.quadavio.gameupdate.utils

import android.content.Context
import android.content.pm.PackageManager

import com.quadavio.gameupdate.core.GameUpdateGlobalContext

import java.security.MessageDigest

object PackageUtils {

    /**
     * GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept, so such an app
     * still counts as installed here.
     */
    fun isAppInstall(packageName: String): Boolean {
        return try {
            GameUpdateGlobalContext.application.packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_UNINSTALLED_PACKAGES
            )
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Returns the public APK path of the package, or an empty string if it is not found or the
     * lookup fails.
     */
    fun getLocalApkPath(pkgName: String, context: Context? = null): String {
        return try {
            (context ?: GameUpdateGlobalContext.application).packageManager.getApplicationInfo(
                pkgName,
                PackageManager.GET_UNINSTALLED_PACKAGES
            ).publicSourceDir
        } catch (e: PackageManager.NameNotFoundException) {
            LogHelper.w("getLocalApkPath $pkgName not install")
            ""
        } catch (e: Exception) {
            LogHelper.e("getLocalApkPath $pkgName exception: ${e.stackTraceToString()}")
            ""
        }
    }

    /**
     * The value comes from the "hgUpdateVersion" manifest meta-data, not from versionName, so it
     * is empty when that key is absent.
     */
    fun getLocalVersion(pkgName: String, context: Context? = null): String {
        return getPackageMetadata(pkgName, "hgUpdateVersion", context)
    }

    fun getSystemLocalVersion(pkgName: String, context: Context? = null): String {
        // A null versionName in the manifest also yields an empty string.
        return try {
            (context ?: GameUpdateGlobalContext.application).packageManager.getPackageInfo(
                pkgName,
                0
            ).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            LogHelper.w("getSystemLocalVersion $pkgName not install")
            ""
        } catch (e: Exception) {
            LogHelper.e("getSystemLocalVersion $pkgName exception: ${e.stackTraceToString()}")
            ""
        }
    }

    /**
     * metaData is null when the app declares none, and the value may be any bundled type. toString
     * turns it into text, so a value Android parsed as an Integer 12 comes back as "12".
     */
    fun getPackageMetadata(pkgName: String, key: String, context: Context? = null): String {
        return try {
            (context ?: GameUpdateGlobalContext.application).packageManager.getApplicationInfo(
                pkgName,
                PackageManager.GET_META_DATA
            ).metaData?.get(key)?.toString() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            LogHelper.w("getPackageMetadata $pkgName not install")
            ""
        } catch (e: Exception) {
            LogHelper.e("getPackageMetadata $pkgName exception: ${e.stackTraceToString()}")
            ""
        }
    }

    /**
     * Returns "skland" only when the host app is one of the two listed packages, and "game"
     * otherwise.
     */
    fun getSdkRequestSource(): String {
        if (GameUpdateGlobalContext.application.packageName in listOf(
                "com.quadavio.skland",
                "com.quadavio.gameupdate.demo"
            )
        ) {
            return "skland"
        }
        return "game"
    }

    fun getSignatureString(pkgName: String): String {
        try {
            @Suppress("DEPRECATION")
            val signArr = GameUpdateGlobalContext.application.packageManager.getPackageInfo(
                pkgName,
                PackageManager.GET_SIGNATURES
            ).signatures

            // An empty signature array returns an empty string. A null array fails at the !! below
            // and also ends as an empty string through the general catch.
            if (signArr != null && signArr.isEmpty()) {
                return ""
            }
            val digest = MessageDigest.getInstance("SHA256")
            // Only the first signature is hashed, so a 32-byte SHA-256 digest becomes 64 hex
            // characters.
            return byteArray2HexString(digest.digest(signArr!![0].toByteArray()))
        } catch (e: PackageManager.NameNotFoundException) {
            LogHelper.w("getSignatureString $pkgName not install")
            return ""
        } catch (e: Exception) {
            LogHelper.e("getSignatureString exception: ${e.stackTraceToString()}")
            return ""
        }
    }

    private fun byteArray2HexString(byteArray: ByteArray): String {
        val sb = StringBuilder()
        for (byte in byteArray) {
            // Masking with 0xFF drops the sign, so byte -1 becomes 255 and then "ff".
            val t: String = Integer.toHexString(byte.toInt() and 0xFF)
            // Single digits are zero-padded, so byte 10 gives "a", which is stored as "0a". Every
            // byte therefore fills exactly two characters.
            if (t.length == 1) {
                sb.append("0").append(t)
            } else {
                sb.append(t)
            }
        }
        // The result is uppercased, so "0a" ends up as "0A".
        return sb.toString().uppercase()
    }

}
