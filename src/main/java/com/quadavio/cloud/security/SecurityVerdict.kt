/*
 * Holds the bit mask from SecurityChecker together with a checked flag, and turns set bits into
 * readable names for SecurityGate, SecurityHandler and the exception message.
 */
package com.quadavio.cloud.security

/**
 * 安全校验综合结论。[checked] 为 false 表示未能检测(此时 [mask] 为 0);
 * 调用方先看 [checked] 再看 [isClean] / [has],避免把「未检测」当作「正常」。
 */
class SecurityVerdict internal constructor(val mask: Int, val checked: Boolean) {

  /** 已检测且无任何命中。 */
  val isClean: Boolean get() = checked && mask == 0

  /** 是否命中给定 bit。 */
  fun has(flag: Int): Boolean = (mask and flag) != 0

  /**
   * 把命中 bit 译成可读名列表;未检测或无命中时为空。
   */
  fun hitNames(): List<String> {
    // An unchecked verdict gives no names whatever its mask holds, so checked=false never lists
    // hits.
    if (!checked || mask == 0) return emptyList()
    // Names are added in ascending bit order 0 to 10, and INACTIVE (bit 12) or unlisted bits get
    // no name; e.g. mask 0x109 gives cert_mismatch, debugger_attached, root_detected.
    val names = ArrayList<String>()
    if (has(SecurityFlags.CERT_MISMATCH)) names.add("cert_mismatch")
    if (has(SecurityFlags.PMS_INCONSISTENT)) names.add("pms_inconsistent")
    if (has(SecurityFlags.HOOK_DETECTED)) names.add("hook_detected")
    if (has(SecurityFlags.DEBUGGER_ATTACHED)) names.add("debugger_attached")
    if (has(SecurityFlags.DEBUGGABLE_FLAG)) names.add("debuggable_flag")
    if (has(SecurityFlags.APK_UNREADABLE)) names.add("apk_unreadable")
    if (has(SecurityFlags.SHARD_INVALID)) names.add("shard_invalid")
    if (has(SecurityFlags.NATIVE_UNAVAILABLE)) names.add("native_unavailable")
    if (has(SecurityFlags.ROOT_DETECTED)) names.add("root_detected")
    if (has(SecurityFlags.VIRTUAL_APP)) names.add("virtual_app")
    if (has(SecurityFlags.FRIDA_PORT)) names.add("frida_port")
    return names
  }

  /**
   * An unchecked verdict prints no mask at all.
   */
  override fun toString(): String = when {
    !checked -> "SecurityVerdict(unchecked)"
    else -> "SecurityVerdict(mask=0x" + mask.toString(16) + ", hits=" + hitNames() + ")"
  }
}
