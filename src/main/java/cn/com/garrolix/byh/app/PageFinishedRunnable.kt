/*
 * Routes the page to the subPath saved at launch and clears it so the route runs only once. It
 * then taps the centre of the web view through simulateTouchEvent.
 */
package cn.com.garrolix.byh.app

internal class PageFinishedRunnable(private val client: InitWebViewClient) : Runnable {
    override fun run() {
        client.activity.directToMessage(client.activity.subPath)
        client.activity.subPath = null
        var webView = client.activity.myWebView
        if (webView != null) {
            client.activity.simulateTouchEvent(
                    webView,
                    webView.width / 2f,
                    webView.height / 2f)
        }
    }
}
