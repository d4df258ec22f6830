package cn.com.garrolix.byh

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.FileProvider
import cn.com.garrolix.byh.app.ByhApp
import cn.com.garrolix.byh.app.WebViewActivity
import cn.com.garrolix.byh.utils.Utils_Privacy
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.ByteArrayOutputStream
import java.time.Duration

/** The app as Robolectric makes it from the manifest, with helpers to drive its screens. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: ByhApp
        get() = RuntimeEnvironment.getApplication() as ByhApp

    /** Library state that would outlive this test's sandbox: EventBus's default instance and FileProvider's roots. */
    @After
    fun resetLibraries() {
        // Reflection clears static state. A stale default EventBus would deliver events to
        // subscribers from an earlier test. Cached FileProvider roots would point URIs into an
        // earlier sandbox.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Consent recorded and the SDKs started, as after agreeing in the privacy dialog. */
    fun consent(): ByhApp {
        // Consent is recorded before the SDKs start, in the same order as agreeing in the dialog.
        Utils_Privacy.setPrivacyConfirmed(app)
        app.initDependencies()
        return app
    }

    /**
     * Defaults to every permission the screens check. Pass names to grant only some of them.
     */
    fun grant(vararg permissions: String = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )) = shadowOf(app).grantPermissions(*permissions)

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup().get()

    /** The next activity started for a result, past the permission requests. */
    fun nextForResult(activity: Activity): ShadowActivity.IntentForResult {
        var next = shadowOf(activity).nextStartedActivityForResult
        // Robolectric records permission requests as started activities with this action.
        while (next.intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
            next = shadowOf(activity).nextStartedActivityForResult
        }
        return next
    }

    fun web(intent: Intent? = null): WebViewActivity = start(WebViewActivity::class.java, intent)

    /** The web screen after consent, with every permission it asks for granted. */
    fun grantedWeb(intent: Intent? = null): WebViewActivity {
        consent()
        grant()
        return web(intent)
    }

    fun webView(activity: Activity): ShadowWebView = shadowOf(activity.findViewById<WebView>(R.id.webview))

    fun lastJs(activity: Activity): String? = webView(activity).lastEvaluatedJavascript

    /** Runs the main looper, with its clock, until the condition holds or the real time given passes. */
    fun idleUntil(millis: Long = 10000, condition: () -> Boolean) {
        // The deadline is in real time because idleFor only moves the fake clock. The sleep lets
        // background threads and MockWebServer progress. On timeout this just returns, and the
        // caller's assertions fail.
        val deadline = System.currentTimeMillis() + millis
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    fun picture(format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG): ByteArray = ByteArrayOutputStream().also {
        // A 40x30 bitmap encoded at quality 90 gives small, decodable image bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 90, it)
    }.toByteArray()

    /** The latest toast's text, also when it is shown through a custom view (utilcode's ToastUtils). */
    fun toast(): CharSequence? = ShadowToast.getTextOfLatestToast() ?: ShadowToast.getLatestToast()?.view?.let { textIn(it) }

    /**
     * Depth-first search. The first TextView found wins, since its text is never null.
     */
    private fun textIn(view: View): CharSequence? = (view as? TextView)?.text
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { textIn(group.getChildAt(it)) } }

    /**
     * A stub for WebViewClient callbacks: a GET with no headers and no redirect.
     */
    fun request(url: String, mainFrame: Boolean = true): WebResourceRequest = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }
}
