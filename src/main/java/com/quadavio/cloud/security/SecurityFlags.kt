package com.quadavio.cloud.security

/**
 * [com.quadavio.cloud.security.internal.SecurityNative] 探测结果与 [SecurityVerdict] 共用的命中位定义。
 *
 * [SIGNATURE_BITS] 为安装包校验类命中,[RUNTIME_BITS] 为运行环境类命中。
 * [INACTIVE] 是独立位:表示探测结果无效,由 [SecurityChecker] 映射为 checked=false,
 * 不参与命中分类。集中定义,避免魔术数在多处漂移。
 *
 * @see com.quadavio.cloud.security.internal.SecurityNative
 */
object SecurityFlags {

  /** bit0:签名证书不匹配 */
  const val CERT_MISMATCH = 1 shl 0
  /** bit1:PMS 通道结果不一致 */
  const val PMS_INCONSISTENT = 1 shl 1
  /** bit2:检测到 hook */
  const val HOOK_DETECTED = 1 shl 2
  /** bit3:调试器已附加 */
  const val DEBUGGER_ATTACHED = 1 shl 3
  /** bit4:应用带 debuggable 标志 */
  const val DEBUGGABLE_FLAG = 1 shl 4
  /** bit5:APK 不可读 */
  const val APK_UNREADABLE = 1 shl 5
  /** bit6:shard 不可用(仅 Kotlin 侧判定) */
  const val SHARD_INVALID = 1 shl 6
  /** bit7:native 库未装载 */
  const val NATIVE_UNAVAILABLE = 1 shl 7
  /** bit8:检测到 root */
  const val ROOT_DETECTED = 1 shl 8
  /** bit9:运行于虚拟应用环境 */
  const val VIRTUAL_APP = 1 shl 9
  /** bit10:frida 端口命中 */
  const val FRIDA_PORT = 1 shl 10
  /** bit12:探测无效,不参与命中分类,仅供 [SecurityChecker] 映射 checked=false。 */
  const val INACTIVE = 1 shl 12

  // --- 位集合 ---

  /** 安装包校验类命中位 = CERT(0)|PMS(1)|APK_UNREADABLE(5)|SHARD_INVALID(6)|NATIVE_UNAVAILABLE(7) = 0xe3。 */
  const val SIGNATURE_BITS =
    CERT_MISMATCH or PMS_INCONSISTENT or
      /**
       * 0x1 | 0x2 | 0x20 | 0x40 | 0x80 = 0xe3. This set and RUNTIME_BITS do not overlap.
       */
      APK_UNREADABLE or SHARD_INVALID or NATIVE_UNAVAILABLE

  /** 运行环境类命中位 = HOOK(2)|DEBUGGER(3)|DEBUGGABLE(4)|ROOT(8)|VIRTUAL(9)|FRIDA(10) = 0x71c。 */
  const val RUNTIME_BITS =
    FRIDA_PORT or HOOK_DETECTED or DEBUGGER_ATTACHED or
      /**
       * 0x4 | 0x8 | 0x10 | 0x100 | 0x200 | 0x400 = 0x71c. Bit 11 and INACTIVE (0x1000) belong to
       * neither set.
       */
      DEBUGGABLE_FLAG or ROOT_DETECTED or VIRTUAL_APP
}
