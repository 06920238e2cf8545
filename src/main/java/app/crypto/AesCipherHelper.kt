/*
 * Encrypts and decrypts strings with AES-CBC. The key string comes from deriveKey and is then
 * hashed by md5. Both directions split the 32-character hex digest the same way, so a value
 * decrypts only with the same encryptKey and mode. base64Mode is handed directly to
 * android.util.Base64.
 */
package app.crypto

import android.text.TextUtils
import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

fun encrypt(content: String, encryptKey: String, mode: Int, base64Mode: Int): String {
    val key = deriveKey(mode, encryptKey).run {
        // error throws IllegalStateException, so an empty derived string stops before any hashing
        // or cipher setup.
        if (TextUtils.isEmpty(this)) error("encrypt key cannot be null")
        md5(this)
    }

    // Characters 0–15 of the digest become 16 IV bytes and characters 16–31 become 16 key bytes,
    // so the cipher runs as AES-128.
    val iv = key.substring(0, 16)
    val k = key.substring(16, key.length).toByteArray()
    val secretKeySpec = SecretKeySpec(k, "AES")
    val contentBytes = content.toByteArray()

    return Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        init(Cipher.ENCRYPT_MODE, secretKeySpec, IvParameterSpec(iv.toByteArray()))
    }.let {
        Base64.encodeToString(it.doFinal(contentBytes), base64Mode)
    }
}

fun decrypt(content: String, encryptKey: String, mode: Int, base64Mode: Int): String {
    val key = deriveKey(mode, encryptKey).run {
        if (TextUtils.isEmpty(this)) error("decrypt key cannot be null")
        md5(this)
    }

    val iv = key.substring(0, 16)
    val k = key.substring(16, key.length).toByteArray()
    val secretKeySpec = SecretKeySpec(k, "AES")
    // The flags must match the base64Mode that encrypt used, or decoding yields different bytes.
    val contentBytes = Base64.decode(content, base64Mode)

    return Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        init(Cipher.DECRYPT_MODE, secretKeySpec, IvParameterSpec(iv.toByteArray()))
    }.doFinal(contentBytes).let {
        String(it)
    }
}

// mode 决定盐与 key 的组合方式，未知的 mode 只使用盐
fun deriveKey(mode: Int, key: String): String {
    // Modes 8 and 32 already hash the combined string, so md5 runs twice before encrypt or decrypt
    // splits the result.
    return when (mode) {
        1 -> key
        4 -> key + "SALT_PLACEHOLDER"
        8 -> md5(key + "SALT_PLACEHOLDER")
        16 -> "SALT_PLACEHOLDER" + key
        32 -> md5("SALT_PLACEHOLDER" + key)
        else -> "SALT_PLACEHOLDER"
    }
}
