package com.quadavio.cloud.security

/**
 * 安全命中的分级决策与事件属性构造,供多调用点复用的纯决策核心。
 *
 *  - "report"(默认):命中即上报,不阻断。
 *  - "block":命中落入 blockMask 才阻断([Decision.BLOCK]),掩码外命中仍只上报。
 *  - "off":不上报、不阻断。
 */
object SecurityGate {

  /**
   * Levels are matched as exact strings, so any other spelling falls through to REPORT.
   */
  const val LEVEL_OFF = "off"
  const val LEVEL_REPORT = "report"
  const val LEVEL_BLOCK = "block"

  /** 上报所属阶段标识。 */
  const val STAGE_APPLICATION = "application"
  const val STAGE_ENTER = "enter"
  const val STAGE_SESSION = "session"
  const val STAGE_SPLASH = "splash"

  /** 决策:不上报 / 上报不拦 / 上报并阻断。 */
  enum class Decision { PASS, REPORT, BLOCK }

  /**
   * 纯决策:给定 [verdict] + 级别 + [blockMask],得 [Decision]。
   *  - 未 checked 或 mask==0 → [Decision.PASS]。
   *  - "off" → [Decision.PASS]。
   *  - "block" → 命中落入 blockMask 为 [Decision.BLOCK],否则 [Decision.REPORT]。
   *  - 其它级别 → [Decision.REPORT]。
   */
  fun decide(verdict: SecurityVerdict, level: String, blockMask: Int): Decision {
    // An unchecked verdict passes at every level, including "block".
    if (!verdict.checked || verdict.mask == 0) return Decision.PASS
    return when (level) {
      LEVEL_OFF -> Decision.PASS
      // With blockMask 0, "block" can never block. For example, mask 0x8 with blockMask 0xe3 gives
      // REPORT.
      LEVEL_BLOCK ->
        if (verdict.mask and blockMask != 0) Decision.BLOCK else Decision.REPORT
      else -> Decision.REPORT
    }
  }

  /**
   * 命中事件属性构造(纯函数):mask 为十六进制字符串,hits 为逗号分隔的命中名。
   */
  fun eventProperties(
    verdict: SecurityVerdict,
    stage: String,
    isDebug: Boolean,
    env: String,
    channel: String,
  ): HashMap<String, Any> =
    hashMapOf(
      "mask" to "0x" + verdict.mask.toString(16),
      "hits" to verdict.hitNames().joinToString(","),
      "stage" to stage,
      "is_debug" to isDebug,
      "env" to env,
      "channel" to channel,
    )
}
