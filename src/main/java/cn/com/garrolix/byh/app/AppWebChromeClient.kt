package cn.com.garrolix.byh.app

import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient

import cn.com.garrolix.byh.utils.Log

class AppWebChromeClient : WebChromeClient() {
    val TAG = "WebChromeClient"

    override fun onGeolocationPermissionsShowPrompt(origin: String?, geolocationPermissionsCallback: GeolocationPermissions.Callback) {
        geolocationPermissionsCallback.invoke(origin, true, true)
        super.onGeolocationPermissionsShowPrompt(origin, geolocationPermissionsCallback)
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        if(consoleMessage != null) {
            Log.d(TAG, consoleMessage.message() + ", " + consoleMessage.lineNumber() + "," + consoleMessage.sourceId())
        }
        return super.onConsoleMessage(consoleMessage)
    }
}
