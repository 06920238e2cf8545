/*
 * Empty subclass of BaseWXPayActivity; all behavior comes from that base class.
 */
package com.quadavio.cloud.endfield.wxapi

import com.quadavio.platform.hgsdk.module.pay.weixin.BaseWXPayActivity

class WXPayEntryActivity : BaseWXPayActivity()
