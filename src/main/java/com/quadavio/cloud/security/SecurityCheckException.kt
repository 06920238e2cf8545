package com.quadavio.cloud.security

/**
 * [SecurityChecker] 命中时用于上报的异常载体。
 *
 * message 含 [SecurityVerdict] 的十六进制 mask 与命中名列表。
 */
class SecurityCheckException(verdict: SecurityVerdict) : RuntimeException(
    "integrity check hit: mask=0x" + verdict.mask.toString(16) +
        ", hits=" + verdict.hitNames().joinToString(",")
)
