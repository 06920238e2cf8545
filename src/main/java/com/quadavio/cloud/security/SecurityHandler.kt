/*
 * Runs one verdict through SecurityGate.decide; for any decision other than PASS it reports an
 * exception and an event through the injected callbacks, and it calls onBlock only on BLOCK.
 */
package com.quadavio.cloud.security

/**
 * 安全命中编排:决策([SecurityGate.decide])→ 上报([reportException] + [reportEvent])→ 阻断([onBlock])。
 * 上报与阻断走注入回调,本类不依赖 Android。
 *
 * @return 是否触发了 [onBlock] 阻断。
 */
object SecurityHandler {

  /** 命中事件名,属性见 [SecurityGate.eventProperties]。 */
  const val EVENT_NAME = "cloudgame_security_integrity_hit"

  fun handle(
    verdict: SecurityVerdict,
    stage: String,
    level: String,
    blockMask: Int,
    isDebug: Boolean,
    env: String,
    channel: String,
    reportException: (Throwable) -> Unit,
    reportEvent: (eventien: String, props: HashMap<String, Any>) -> Unit,
    onBlock: (() -> Unit)? = null,
  ): Boolean {
    val decision = SecurityGate.decide(verdict, level, blockMask)
    if (decision == SecurityGate.Decision.PASS) {
      // 无命中(未检测 / mask=0 / level=off)静默跳过
      return false
    }
    reportException(SecurityCheckException(verdict))
    reportEvent(EVENT_NAME, SecurityGate.eventProperties(verdict, stage, isDebug, env, channel))
    // A BLOCK decision with no onBlock still reports but returns false; e.g. level block, mask 0x8
    // and blockMask 0x8 give BLOCK.
    if (decision == SecurityGate.Decision.BLOCK && onBlock != null) {
      onBlock()
      return true
    }
    return false
  }
}
