/*
 * Checks the push receiver and the WeChat bridge from the outside. Opened notifications must reach
 * the page's router whether or not the app is already running. Alias results from the push SDK
 * must lead either to a REST delete of the alias or to a later re-set. Share and login calls must
 * build the expected SDK requests, which a dynamic proxy records in place of a real IWXAPI. The
 * REST delete is captured by a local HTTPS server reached through the HTTPS proxy port.
 */
package cn.com.garrolix.byh

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import cn.com.garrolix.byh.app.SplashActivity
import cn.com.garrolix.byh.app.WebViewActivity
import cn.com.garrolix.byh.jiguang.PushMessageReceiver
import cn.com.garrolix.byh.manager.ConfigurationManager
import cn.com.garrolix.byh.utils.AppUtils
import cn.com.garrolix.byh.utils.CryptographyUtils
import cn.com.garrolix.byh.wxapi.WXEntryActivity
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowLog
import java.io.FileInputStream
import java.lang.reflect.Proxy
import java.security.KeyStore
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class PushWeChatTest : AppTest() {
    private val extras = "{\"subPath\":\"/msg/9\"}"

    /**
     * Lists the alias values the app has broadcast to the push SDK so far, in order. A broadcast
     * without the alias extra shows up as null.
     */
    private fun aliasesSent() = shadowOf(app).broadcastIntents
        .filter { it.action == "cn.jpush.android.intent.RECEIVE_MESSAGE" }.map { it.getStringExtra("alias") }

    @Test
    fun openedNotificationRoutesThroughSplashOrRunningWebScreen() {
        consent()
        grant()
        // No task of the app is registered yet, so opening the notification starts SplashActivity
        // in a new task and carries the extras along unchanged as subPath.
        PushMessageReceiver().onNotifyMessageOpened(app, NotificationMessage().apply { notificationExtras = extras })
        val cold = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, cold.component!!.className)
        assertEquals(extras, cold.getStringExtra("subPath"))
        assertTrue(cold.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        val controller = Robolectric.buildActivity(WebViewActivity::class.java).setup()
        // A recent task whose base is SplashActivity, alongside a live WebViewActivity, marks the
        // app as running. The receiver must then bring that task forward and send a single-top
        // intent to the web screen.
        val task = ShadowAppTask.newInstance()
        shadowOf(task).setTaskInfo(ActivityManager.RecentTaskInfo().apply { baseActivity = ComponentName(app, SplashActivity::class.java) })
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setAppTasks(listOf(task))
        PushMessageReceiver().onNotifyMessageOpened(app, NotificationMessage().apply { notificationExtras = extras })
        assertTrue(shadowOf(task).hasMovedToFront())
        val warm = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, warm.component!!.className)
        assertTrue(warm.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0)
        // Delivering the single-top intent through onNewIntent makes the screen call
        // pushRouterView with the path, with its slashes escaped as \/.
        controller.newIntent(warm)
        assertEquals("window.pushRouterView(\"\\/msg\\/9\")", lastJs(controller.get()))
    }

    @Test
    fun aliasResultsAndRegistrationIdAreHandled() {
        consent()
        // The registration ID from this broadcast is expected to appear in a log line under the
        // tag Jpush.
        app.sendBroadcast(Intent(JPushInterface.ACTION_REGISTRATION_ID).setPackage(app.packageName)
            .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "rid-1"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowLog.getLogsForTag("Jpush").any { it.msg == "JPUSH REGISTRATION_ID=rid-1" })

        val receiver = PushMessageReceiver()
        // These two results arrive before any user code is stored; the test checks nothing about
        // them except that they do not throw.
        receiver.handleOperatorResult(app, JPushMessage(1, "a", 6027))
        receiver.handleOperatorResult(app, JPushMessage(2, "a", 0))
        ConfigurationManager(app).putString(AppUtils.CONFIG_USER_CODE, "u9")
        // Alias operations use the MD5 of the stored user code, not the code itself.
        val md5 = CryptographyUtils.encryptMD5("u9")
        // device.jpush.cn is reached through a proxy on this machine; the build makes its
        // certificate and the tests' trust store (.ci/android-prepare.sh, argLine).
        val store = KeyStore.getInstance("PKCS12").apply {
            FileInputStream(System.getProperty("javax.net.ssl.trustStore")).use { load(it, "changeit".toCharArray()) }
        }
        // The trust store's own entries serve as the mock server's key material, so the client
        // trusts the certificate the server presents.
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, "changeit".toCharArray()) }
        MockWebServer().use { server ->
            server.useHttps(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }.socketFactory, true)
            // With tunnelling enabled, the server first accepts a plain CONNECT. This first
            // response answers it with no headers and then switches the socket to TLS; the second
            // response answers the DELETE sent through the tunnel.
            server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders())
            server.enqueue(MockResponse())
            server.start()
            // Points the HTTPS proxy port at this server only for the delete. The finally block
            // moves the port to 9, so later calls stop reaching this server once it closes.
            System.setProperty("https.proxyPort", server.port.toString())
            try {
                // With a user code stored, this result code makes the receiver delete the alias
                // through the push REST API and then log success.
                receiver.handleOperatorResult(app, JPushMessage(3, "a", 6027))
                assertEquals("CONNECT device.jpush.cn:443 HTTP/1.1", server.takeRequest(10, TimeUnit.SECONDS)!!.requestLine)
                val delete = server.takeRequest(10, TimeUnit.SECONDS)!!
                assertEquals("DELETE /v3/aliases/$md5", delete.requestLine.substringBeforeLast(" "))
                assertEquals("Basic YOUR_JPUSH_BASIC_AUTH", delete.getHeader("Authorization"))
                idleUntil(5000) { ShadowLog.getLogsForTag("Jpush").any { it.msg == "action - clear alias Success" } }
            } finally {
                System.setProperty("https.proxyPort", "9")
            }
        }
        // This result code sends no alias at once, even after the main looper is idled. Within 15
        // seconds, though, the same MD5 alias is sent twice.
        receiver.handleOperatorResult(app, JPushMessage(4, "a", 6014))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), aliasesSent())
        idleUntil(15000) { aliasesSent().size == 2 }
        assertEquals(listOf(md5, md5), aliasesSent())
    }

    /**
     * Builds a dynamic proxy for IWXAPI that queues each sendReq argument and returns the queue's
     * true. Every other method returns null, which Proxy turns into a NullPointerException for
     * primitive return types. The code under test may therefore call only sendReq or methods that
     * return objects.
     */
    private fun recorder(sent: LinkedBlockingQueue<BaseReq>) = Proxy.newProxyInstance(
        IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)
    ) { _, method, args -> if (method.name == "sendReq") sent.add(args[0] as BaseReq) else null } as IWXAPI

    @Test
    fun shareBuildsRequestsForTheSdk() {
        val web = grantedWeb()
        val sent = LinkedBlockingQueue<BaseReq>()
        val share = WebViewActivity.WXShare(web, recorder(sent))
        // An empty URL, a null text and an empty image URL must each be dropped before any request
        // is built.
        share.ShareUrl("", "t", "d", null, null)
        share.ShareText(null, null)
        share.ShareImage("", null)
        assertTrue(sent.isEmpty())

        share.ShareUrl("https://a.example/post", null, "", null, "WXSceneTimeline")
        val page = sent.poll() as SendMessageToWX.Req
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, page.scene)
        assertEquals("https://a.example/post", (page.message.mediaObject as WXWebpageObject).webpageUrl)
        // A null title and an empty description fall back to fixed texts, each ending in a space.
        // The thumbnail must be non-empty and at most 32 KiB.
        assertEquals("乳腺癌病友会 ", page.message.title)
        assertEquals("来自乳腺癌病友会分享的精品好文 ", page.message.description)
        assertTrue(page.message.thumbData.isNotEmpty() && page.message.thumbData.size <= 32 * 1024)

        share.ShareText("hi", "WXSceneFavorite")
        val text = sent.poll() as SendMessageToWX.Req
        assertEquals("hi", (text.message.mediaObject as WXTextObject).text)
        assertEquals(SendMessageToWX.Req.WXSceneFavorite, text.scene)

        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(Buffer().write(picture(android.graphics.Bitmap.CompressFormat.PNG))))
            server.enqueue(MockResponse().setResponseCode(404))
            // An unknown scene name falls back to WXSceneSession, and the image is downloaded
            // before the request is sent.
            share.ShareImage(server.url("/i.png").toString(), "other")
            val image = sent.poll() as SendMessageToWX.Req
            assertEquals(SendMessageToWX.Req.WXSceneSession, image.scene)
            assertTrue((image.message.mediaObject as WXImageObject).imageData.isNotEmpty())
            // A 404 on the download sends nothing and shows a toast instead.
            share.ShareImage(server.url("/missing.png").toString(), null)
            assertTrue(sent.isEmpty())
            assertEquals("很抱歉，待分享图片下载失败啦", toast())
        }
    }

    @Test
    fun weChatLoginAnswerReachesPage() {
        val web = grantedWeb()
        val sent = LinkedBlockingQueue<BaseReq>()
        WebViewActivity.WXShare(web, recorder(sent)).weChatLogin()
        assertEquals("snsapi_userinfo", (sent.poll(5, TimeUnit.SECONDS) as SendAuth.Req).scope)

        // WXEntryActivity must be exported so that another app can start it, and it finishes
        // itself as soon as it starts.
        assertTrue(app.packageManager.getActivityInfo(ComponentName(app, WXEntryActivity::class.java), 0).exported)
        val entry = start(WXEntryActivity::class.java)
        assertTrue(entry.isFinishing)
        // A successful auth response passes code and state to the web screen as JSON, while a user
        // cancel passes an empty object.
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "c1"; state = "s1" })
        assertEquals("window.wechatLoginState({\"code\":\"c1\",\"state\":\"s1\"})", lastJs(web))
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals("window.wechatLoginState({})", lastJs(web))
    }
}
