package com.quadavio.cloud.coreui.architecture

/** 跑马灯浮层的标记接口 */
interface IMarqueeOverlay
