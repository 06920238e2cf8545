/*
 * Generates P-256 key pairs, serializes them as JWK JSON in UTF-8 bytes, and decrypts compact
 * ECDH-ES JWE strings with Nimbus. One process-wide pair is built lazily on the first getPublicKey
 * or decrypt call. A JWE given to decrypt must therefore be encrypted to the public JWK handed out
 * in the same process. The generateClientEpk variants make a fresh pair on each call and leave the
 * private part with the caller; the private JWK from generateClientEpkWithPrivateJwk is the form
 * decryptServerJwe takes. Every coordinate and scalar passes through intTo32Bytes and then
 * unpadded base64url.
 */
package com.quadavio.cloud.core.tools

import android.util.Base64
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.crypto.ECDHDecrypter
import com.nimbusds.jose.jwk.ECKey
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Security
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import kotlin.math.min
import org.json.JSONObject

/**
 * EC P-256（secp256r1）密钥工具：
 * - 生成密钥对，提供 JWK 公钥串；
 * - 使用私钥解密 compact 形式的 JWE 并返回明文。
 */
object P256Util {
    private const val ANDROID_KEY_STORE = "AndroidKeyStore"

    // 默认 provider 为 AndroidKeyStore 时，改用其他可用的 EC provider
    private fun createEcKeyPairGenerator(): KeyPairGenerator {
        var generator = KeyPairGenerator.getInstance("EC")
        // The fallback happens only when the default EC provider is AndroidKeyStore, because later
        // code reads the private scalar and the point coordinates directly. The loop takes the
        // first other provider whose getInstance succeeds; if none does, the default generator is
        // kept.
        if (generator.provider.name.equals(ANDROID_KEY_STORE, ignoreCase = true)) {
            for (provider in Security.getProviders()) {
                if (!provider.name.equals(ANDROID_KEY_STORE, ignoreCase = true)) {
                    try {
                        generator = KeyPairGenerator.getInstance("EC", provider)
                        break
                    } catch (_: Exception) {
                    }
                }
            }
        }
        return generator
    }

    /**
     * 缓存 EC P-256 公钥（JWK 字节）与私钥 JWK（ECKey 可直接 parse），避免每次 getPublicKey() 新建密钥对。
     */
    private val keyPairInfo: Triple<ByteArray, ByteArray, ECPrivateKey> by lazy {
        // This runs once, on first access, since Kotlin lazy is synchronized by default.
        // getPublicKey and decrypt therefore share one pair for the life of the process. The
        // Triple holds the public JWK bytes, the private JWK bytes and the key object.
        generateKeyPairInternal()
    }

    private fun generateKeyPairInternal(): Triple<ByteArray, ByteArray, ECPrivateKey> {
        val gen = createEcKeyPairGenerator()
        gen.initialize(ECGenParameterSpec("secp256r1"))
        val keyPair = gen.generateKeyPair()
        val priv = keyPair.private as ECPrivateKey
        val pub = keyPair.public as ECPublicKey

        val ecPoint = pub.w
        val x = ecPoint.affineX
        val y = ecPoint.affineY

        // BigInteger.toByteArray can give 31 or 33 bytes for a P-256 coordinate, so both values
        // are forced to exactly 32 bytes before encoding.
        val xBytes = intTo32Bytes(x)
        val yBytes = intTo32Bytes(y)

        val xB64Url = b64urlEncode(xBytes)
        val yB64Url = b64urlEncode(yBytes)

        val pubJwk = JSONObject().apply {
            put("kty", "EC")
            put("crv", "P-256")
            put("x", xB64Url)
            put("y", yB64Url)
            put("alg", "ECDH-ES")
            put("use", "enc")
        }

        val publicKeyBytes = pubJwk.toString().toByteArray(Charsets.UTF_8)
        // The private JWK is built from the same pub, so d, x and y in it always belong together.
        val privateKeyJwkBytes = ecPrivateKeyToJwk(priv, pub)
        return Triple(publicKeyBytes, privateKeyJwkBytes, priv)
    }

    /** 返回缓存的 P-256 公钥 JWK（UTF-8 JSON 字符串）。 */
    fun getPublicKey(): String = String(keyPairInfo.first, Charsets.UTF_8)

    /** 解密 JWE（ECDH-ES compact），返回 UTF-8 明文字符串，使用缓存的私钥。 */
    fun decrypt(jweCompact: String): String {
        // The private JWK is parsed again from the cached bytes on every call. Parse and
        // decryption failures are thrown to the caller, not caught here.
        val jwk = ECKey.parse(String(keyPairInfo.second, Charsets.UTF_8))
        val jwe = JWEObject.parse(jweCompact)
        jwe.decrypt(ECDHDecrypter(jwk))
        return String(jwe.payload.toBytes(), Charsets.UTF_8)
    }

    private fun b64urlEncode(data: ByteArray): String {
        // Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP
        val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        // NO_PADDING drops the trailing '=' and NO_WRAP keeps the result on one line, so a 32-byte
        // input always gives 43 characters.
        return Base64.encodeToString(data, flags)
    }

    /**
     * 将可能带符号位/缩短的 BigInteger 转为 JOSE (JWS/JWE) 要求的固定 32 字节无符号表示：
     * 去掉前导符号字节，不足 32 字节时右对齐并以零补齐。
     */
    private fun intTo32Bytes(value: BigInteger): ByteArray {
        val arr = value.toByteArray()
        val out = ByteArray(32)
        // For example, a 32-byte value whose top bit is set comes back as 33 bytes with a leading
        // 0x00, so start is 1 and len is 32.
        val start = if (arr.size == 33 && arr[0].toInt() == 0) 1 else 0
        val len = min(arr.size - start, 32)
        // The bytes are right-aligned. For example, a value with only 31 significant bytes gives
        // len 31, is copied to out[1..31] and leaves out[0] as zero.
        System.arraycopy(arr, start, out, 32 - len, len)
        return out
    }

    /**
     * 生成客户端临时 P-256 密钥对，返回公钥 JWK 字节（UTF-8 JSON）和私钥。
     */
    fun generateClientEpk(): Pair<ByteArray, ECPrivateKey> {
        // Each call makes a new pair unrelated to the cached one. Only the public half is
        // serialized; the private key is returned as an object for the caller to hold.
        val gen = createEcKeyPairGenerator()
        gen.initialize(ECGenParameterSpec("secp256r1"))
        val keyPair = gen.generateKeyPair()
        val priv = keyPair.private as ECPrivateKey
        val pub = keyPair.public as ECPublicKey
        val ecPoint = pub.w
        val x = ecPoint.affineX
        val y = ecPoint.affineY
        val xBytes = intTo32Bytes(x)
        val yBytes = intTo32Bytes(y)
        val xB64Url = b64urlEncode(xBytes)
        val yB64Url = b64urlEncode(yBytes)
        val pubJwk = JSONObject().apply {
            put("kty", "EC")
            put("crv", "P-256")
            put("x", xB64Url)
            put("y", yB64Url)
            put("alg", "ECDH-ES")
            put("use", "enc")
        }
        val publicKeyJwkBytes = pubJwk.toString().toByteArray(Charsets.UTF_8)
        return Pair(publicKeyJwkBytes, priv)
    }

    /**
     * 生成客户端临时 P-256 密钥对，返回 (公钥 JWK 字节, 私钥 JWK 字节, 私钥对象)。
     */
    fun generateClientEpkWithPrivateJwk(): Triple<ByteArray, ByteArray, ECPrivateKey> {
        val gen = createEcKeyPairGenerator()
        gen.initialize(ECGenParameterSpec("secp256r1"))
        val keyPair = gen.generateKeyPair()
        val priv = keyPair.private as ECPrivateKey
        val pub = keyPair.public as ECPublicKey
        val ecPoint = pub.w
        val x = ecPoint.affineX
        val y = ecPoint.affineY
        val xBytes = intTo32Bytes(x)
        val yBytes = intTo32Bytes(y)
        val xB64Url = b64urlEncode(xBytes)
        val yB64Url = b64urlEncode(yBytes)
        val pubJwk = JSONObject().apply {
            put("kty", "EC")
            put("crv", "P-256")
            put("x", xB64Url)
            put("y", yB64Url)
            put("alg", "ECDH-ES")
            put("use", "enc")
        }
        val publicKeyJwkBytes = pubJwk.toString().toByteArray(Charsets.UTF_8)
        // Unlike generateClientEpk, this also returns the private JWK bytes, the form
        // decryptServerJwe accepts.
        val privateKeyJwkBytes = ecPrivateKeyToJwk(priv, pub)
        return Triple(publicKeyJwkBytes, privateKeyJwkBytes, priv)
    }

    /**
     * 将 ECPrivateKey 及其对应公钥导出为 JWK JSON 字节（含 d）。
     */
    fun ecPrivateKeyToJwk(privateKey: ECPrivateKey, publicKey: ECPublicKey): ByteArray {
        // d comes from the private key, and x and y from the public point. The two keys are not
        // checked against each other, so the caller must pass a matching pair.
        val d = privateKey.s
        val ecPoint = publicKey.w
        val x = ecPoint.affineX
        val y = ecPoint.affineY
        val xBytes = intTo32Bytes(x)
        val yBytes = intTo32Bytes(y)
        val dBytes = intTo32Bytes(d)
        val xB64Url = b64urlEncode(xBytes)
        val yB64Url = b64urlEncode(yBytes)
        val dB64Url = b64urlEncode(dBytes)
        val jwk = JSONObject().apply {
            put("kty", "EC")
            put("crv", "P-256")
            put("x", xB64Url)
            put("y", yB64Url)
            put("d", dB64Url)
            put("alg", "ECDH-ES")
            put("use", "enc")
        }
        return jwk.toString().toByteArray(Charsets.UTF_8)
    }

    /** 便捷：KeyPair 转私钥 JWK 字节。 */
    fun ecPrivateKeyToJwk(keyPair: KeyPair): ByteArray {
        val priv = keyPair.private as ECPrivateKey
        val pub = keyPair.public as ECPublicKey
        return ecPrivateKeyToJwk(priv, pub)
    }

    /**
     * 用客户端私钥 JWK 解密服务端返回的 JWE（compact），得到明文字节。
     */
    fun decryptServerJwe(privateJwkJson: ByteArray, jweCompact: String): ByteArray {
        // The steps match decrypt, but the key comes from the caller instead of the cache, and the
        // payload is returned as raw bytes without UTF-8 decoding.
        val jwk = ECKey.parse(String(privateJwkJson, Charsets.UTF_8))
        val jwe = JWEObject.parse(jweCompact)
        jwe.decrypt(ECDHDecrypter(jwk))
        return jwe.payload.toBytes()
    }
}
