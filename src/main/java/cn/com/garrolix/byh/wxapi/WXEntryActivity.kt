/*
 * Receives WeChat's callback intent and hands it to an IWXAPI for the configured app id, with this
 * activity as the handler, then finishes at once without showing anything. Only a successful
 * SendAuth response posts a WxLoginEvent with JSON holding code and state. Any other response
 * type, any error code or null posts a failed event with an empty string.
 */
package cn.com.garrolix.byh.wxapi

import android.app.Activity
import android.os.Bundle

import cn.com.garrolix.byh.app.WebViewActivity
import cn.com.garrolix.byh.eventBus.WxLoginEvent

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 微信回调页面：把登录结果通过 WxLoginEvent 交给 WebViewActivity
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, WebViewActivity.WX_APP_ID, false).handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            val data = JSONObject()
            data.put("code", resp.code)
            data.put("state", resp.state)
            EventBus.getDefault().post(WxLoginEvent(true, data.toString()))
        } else {
            EventBus.getDefault().post(WxLoginEvent(false, ""))
        }
    }
}
