/*
 * Steers the web view's navigation, page lifecycle, load errors and local image requests, reading
 * and writing WebViewActivity's fields directly. onPageStarted takes postId from the launching
 * URI, and onPageFinished sends it to the page, clears it, sets the base URL once and may schedule
 * the subPath route. Links without an http or https prefix go to other apps, and a failed
 * main-frame load hands over to LoadErrorActivity.
 */
package cn.com.garrolix.byh.app

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.com.garrolix.byh.utils.FileUtils
import cn.com.garrolix.byh.utils.Log
import cn.com.garrolix.byh.utils.PackageUtil
import cn.com.garrolix.byh.utils.StringUtils

import org.json.JSONObject

class InitWebViewClient(internal val activity: WebViewActivity) : WebViewClient() {

    /**
     * Returns true when the link is handled here and false to let the web view load it. For
     * example, a tel link has no http prefix, so it starts as an ACTION_VIEW intent and true is
     * returned. A market link goes to handMarket first and falls through to the same intent only
     * if that returns false. A null request or URL returns false.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        request?.url?.toString()?.let {
            try {
                if (!it.startsWith("http://") && !it.startsWith("https://")) {
                    val intent = Intent(Intent.ACTION_VIEW, request.url)
                    if (it.startsWith("market://")
                            && PackageUtil().handMarket(activity, it)) {
                        return true
                    }
                    activity.startActivity(intent)
                    return true
                }
            } catch (e: Exception) {
                // No app takes this link; the web view is kept from loading it as a page.
                e.printStackTrace()
                return true
            }
            // Below Android O an http or https link is loaded with loadUrl on the view and
            // reported as handled. From O on, false is returned and the web view loads the link
            // itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (view != null) {
                    view.loadUrl(it)
                }
                return true
            }
        }
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        Log.d("TAG_onPageFinished", "onPageFinished: $url")
        if (!StringUtils.isNullOrEmpty(activity.postId)) {
            // postId comes from the launching URI, so pass it as an escaped JS string literal
            activity.myWebView?.evaluateJavascript("window.getUrlWithDefaultBrowser(" + JSONObject.quote(activity.postId) + ")", null)

        }
        // Cleared after every finished page, so each postId reaches the page at most once.
        activity.postId = ""
        // setInitInfoToH5 acts only on its first call per activity, so only the first finished
        // page sets the base URL.
        activity.setInitInfoToH5(url)
        // On a fresh launch, the subPath route waits for the first finished page plus 1000 ms.
        // Intents that arrive later are routed in initView instead, with from set to NEWINTENT.
        if (activity.from == WebViewActivity.ONCREATE && !TextUtils.isEmpty(activity.subPath)) {
            activity.myWebView!!.postDelayed(PageFinishedRunnable(this), 1000)
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        Log.d("TAG_onPageStarted", "onPageStarted: $url")
        super.onPageStarted(view, url, favicon)
        // Takes the postId query value of the launching URI, or an empty string when there is no
        // URI or no such parameter.
        val data = activity.intent.data
        activity.postId = data?.getQueryParameter("postId") ?: ""
        // The launching link's postId is handed to the first page only.
        activity.intent.data = null
    }

    /**
     * Errors in other frames are ignored. The failed URL travels under KEY_URL, and this activity
     * is finished so that the error page replaces it.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // 主页面加载失败时打开错误页，点击后重新加载该地址
        if (request?.isForMainFrame == true) {
            val intent = Intent(activity, LoadErrorActivity::class.java)
            intent.putExtra(WebViewActivity.KEY_URL, request.url.toString())
            activity.startActivity(intent)
            activity.finish()
        }
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val uri = request?.url
        uri?.scheme?.let {
            if (it == "localid") {
                var url = uri.toString()
                url = url.replace("localid:", "")
                //本地文件处理
                val inputStream = FileUtils.getFileInputStream(url, activity)
                return WebResourceResponse("image/*", "UTF-8", inputStream)
            }
        }
        return super.shouldInterceptRequest(view, request)
    }
}
