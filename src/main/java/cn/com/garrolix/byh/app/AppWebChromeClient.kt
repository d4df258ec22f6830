/*
 * Handles the web view's chrome events. A page that asks for location gets a native allow or deny
 * dialog, and the answer goes to the geolocation callback. Page console messages are copied to the
 * debug log.
 */
package cn.com.garrolix.byh.app

import android.app.Activity
import android.app.AlertDialog
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient

import cn.com.garrolix.byh.utils.Log

class AppWebChromeClient(internal val activity: Activity) : WebChromeClient() {
    val TAG = "WebChromeClient"

    // Each page that asks for the location asks the user first; the answer is not kept past that page.
    override fun onGeolocationPermissionsShowPrompt(origin: String?, geolocationPermissionsCallback: GeolocationPermissions.Callback) {
        AlertDialog.Builder(activity)
                .setMessage("$origin 请求获取您的位置信息")
                .setPositiveButton("允许") { _, _ -> geolocationPermissionsCallback.invoke(origin, true, false) }
                .setNegativeButton("拒绝") { _, _ -> geolocationPermissionsCallback.invoke(origin, false, false) }
                .show()
        super.onGeolocationPermissionsShowPrompt(origin, geolocationPermissionsCallback)
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        if(consoleMessage != null) {
            Log.d(TAG, consoleMessage.message() + ", " + consoleMessage.lineNumber() + "," + consoleMessage.sourceId())
        }
        return super.onConsoleMessage(consoleMessage)
    }
}
