package com.quadavio.cloud.security

import android.content.Context
import android.content.pm.ApplicationInfo
import com.quadavio.cloud.security.internal.SecurityNative
import com.quadavio.cloud.security.internal.SigningCertProbe

/**
 * 安全校验器(对外单一入口)。[verdict] 首次校验并缓存 Verdict,后续复用不再重算;
 * [recheck] 只复测 native 的运行时探测。
 *
 * 上报与阻断由调用方经 [SecurityGate] / [SecurityHandler] 编排,本类只产出 [SecurityVerdict]。
 *
 * --- 失败语义(与 [SecurityVerdict.checked] 配合) ---
 * - shard 取不到 → [SecurityFlags.SHARD_INVALID] 命中。
 * - [SecurityNative] 未装载:shard 为空 → checked=false;否则 [SecurityFlags.NATIVE_UNAVAILABLE] 命中。
 * - native 返回 [SecurityFlags.INACTIVE] → checked=false(探测无效)。
 */
object SecurityChecker {

  /** shard 所在类与取值方法名,仅 SecurityChecker 使用,避免散落魔法字符串。 */
  private const val SHARDS_CLASS = "com.quadavio.cloud.security.internal.SecurityShards"
  private const val SHARD_A_METHOD = "getFirstShard"
  private const val SHARD_B_METHOD = "getSecondShard"

  @Volatile private var cached: SecurityVerdict? = null

  /**
   * 返回缓存的 Verdict;首次调用时取签名证书 digest + 两段 shard 字节,
   * 并注入 apk 路径 / debuggable flag 触发一次 [SecurityNative.nativeProbe] 算 mask。
   */
  fun verdict(context: Context): SecurityVerdict =
    cached
      ?: synchronized(this) {
        // The second read inside the lock makes concurrent first callers evaluate only once. Every
        // result is cached, including SHARD_INVALID and unchecked ones, so verdict() never retries
        // them.
        cached ?: evaluate(context.applicationContext).also { cached = it }
      }

  private fun evaluate(context: Context): SecurityVerdict {
    val shardA = shard(SHARD_A_METHOD)
    val shardB = shard(SHARD_B_METHOD)
    // A missing shard takes priority: it is reported even when the native library is not loaded.
    if (shardA == null || shardB == null) {
      return SecurityVerdict(SecurityFlags.SHARD_INVALID, checked = true)
    }
    if (!SecurityNative.isLoaded()) {
      // native 未装载:shard 为空视为未检测,否则标记 native 不可用。
      return if (shardA.isEmpty() || shardB.isEmpty()) {
        SecurityVerdict(0, checked = false)
      } else {
        SecurityVerdict(SecurityFlags.NATIVE_UNAVAILABLE, checked = true)
      }
    }
    // Only this path passes the certificate digest and shards to native, so CERT_MISMATCH and
    // PMS_INCONSISTENT can come only from verdict(), never from recheck().
    val cert = SigningCertProbe.certDigest(context)
    val app = context.applicationInfo
    val probe =
      SecurityNative.nativeProbe(
        cert,
        shardA,
        shardB,
        app.sourceDir,
        (app.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0,
      )
    // native 返回 INACTIVE 表示探测无效 → checked=false。
    return if (probe and SecurityFlags.INACTIVE != 0) {
      SecurityVerdict(0, checked = false)
    } else {
      // Here the INACTIVE bit is clear, so the stored mask never carries it.
      SecurityVerdict(probe and SecurityFlags.INACTIVE.inv(), checked = true)
    }
  }

  /**
   * 只复测 native 的运行时探测,不重复证书 / shard 校验。
   * native 不可用时退化为 shard 复核。
   */
  fun recheck(context: Context): SecurityVerdict {
    if (!SecurityNative.isLoaded()) {
      val shardA = shard(SHARD_A_METHOD)
      val shardB = shard(SHARD_B_METHOD)
      return if (shardA == null || shardB == null) {
        // Unlike evaluate(), a missing shard here is reported together with NATIVE_UNAVAILABLE:
        // 0x40 | 0x80 = 0xc0.
        SecurityVerdict(
          SecurityFlags.SHARD_INVALID or SecurityFlags.NATIVE_UNAVAILABLE,
          checked = true,
        )
      } else if (shardA.isEmpty() || shardB.isEmpty()) {
        SecurityVerdict(0, checked = false)
      } else {
        SecurityVerdict(SecurityFlags.NATIVE_UNAVAILABLE, checked = true)
      }
    }
    // The probe reads the current applicationInfo on every call, and the result is not written to
    // the cache.
    val app = context.applicationContext.applicationInfo
    val runtime =
      SecurityNative.nativeProbeRuntime(app.sourceDir, (app.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
    return if (runtime and SecurityFlags.INACTIVE != 0) {
      SecurityVerdict(0, checked = false)
    } else {
      SecurityVerdict(runtime and SecurityFlags.INACTIVE.inv(), checked = true)
    }
  }

  /** 反射取 shard 字节;任何异常或返回值非 ByteArray 均归一为 null(shard 不可用)。 */
  private fun shard(method: String): ByteArray? =
    try {
      // A non-ByteArray return value is turned into null by the safe cast, the same as a thrown
      // exception.
      Class.forName(SHARDS_CLASS).getDeclaredMethod(method).invoke(null) as? ByteArray
    } catch (_: Throwable) {
      null
    }
}
