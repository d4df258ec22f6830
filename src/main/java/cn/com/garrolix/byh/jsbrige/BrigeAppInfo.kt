/*
 * Gives web page scripts the app's version name under the bridge name appInfo: getVersionName
 * reads it, and getVerRslt wraps it in a JSON object literal and runs window.getVersitonRslt with
 * it through the hosting WebViewActivity.
 */
package cn.com.garrolix.byh.jsbrige

import android.util.Log
import android.webkit.JavascriptInterface

import cn.com.garrolix.byh.app.WebViewActivity

import com.blankj.utilcode.util.AppUtils

class BrigeAppInfo(private val webViewActivity: WebViewActivity) {
    companion object {
        const val BRIGE_NAME = "appInfo"
    }

    @JavascriptInterface
    fun getVersionName(){
        val verName = AppUtils.getAppVersionName()
        // Passing -1 and null makes getVerRslt leave out versionCode and packageName, so the page
        // receives only versionName.
        getVerRslt(verName,-1,null)
    }

    private fun getVerRslt(verName:String,verCode:Int,pName: String?){
        var jsonObj = "{\"versionName\":\"$verName\""
        // Only positive codes are added, so 0 or -1 produce no versionCode key.
        if(verCode > 0){
            jsonObj += ",\"versionCode\":\"$verCode\""
        }
        if(pName != null && !pName.isBlank()){
            jsonObj += ",\"packageName\":\"$pName\""
        }
        jsonObj += "}"
        Log.d("BrigeAppInfo","getVerRslt->jsonObj=${jsonObj}")
        webViewActivity.callJs("window.getVersitonRslt(${jsonObj})",null)
    }
}
