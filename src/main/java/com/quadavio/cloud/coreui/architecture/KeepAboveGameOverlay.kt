package com.quadavio.cloud.coreui.architecture

/** 标记接口：需保持在游戏浮层之上 */
interface KeepAboveGameOverlay
