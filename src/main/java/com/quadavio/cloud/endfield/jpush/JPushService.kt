/*
 * Declares a JPush common service subclass with no added behavior.
 */
package com.quadavio.cloud.endfield.jpush

import cn.jpush.android.service.JCommonService

class JPushService : JCommonService()
