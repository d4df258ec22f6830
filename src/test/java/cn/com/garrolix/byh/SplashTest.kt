/*
 * Covers SplashActivity and the screens it opens. The tests check when the privacy dialog shows
 * and when SDKs start, and that the resource unpack is skipped when the stored version matches.
 * They also check the single timed hand-off to the web screen, the hidden developer mode, the
 * agreement pages and the load-error retry screen. Tests that skip consent() meet the privacy
 * dialog on start.
 */
package cn.com.garrolix.byh

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import cn.com.garrolix.byh.app.DevelopModeActivity
import cn.com.garrolix.byh.app.LoadErrorActivity
import cn.com.garrolix.byh.app.PrivacyPoliciesActivity
import cn.com.garrolix.byh.app.SplashActivity
import cn.com.garrolix.byh.app.UserAgreementActivity
import cn.com.garrolix.byh.app.WebViewActivity
import cn.com.garrolix.byh.utils.AppUtils
import cn.com.garrolix.byh.utils.Utils_Privacy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

class SplashTest : AppTest() {
    /**
     * Finds a view in the most recently shown dialog, which in these tests is the privacy dialog.
     */
    private fun dialogButton(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    @Test
    fun privacyDialogUntilAgreedAndAgainAfterVersionChange() {
        // locationClient must still be uninitialized here, so reading it has to throw
        // UninitializedPropertyAccessException; any other outcome fails the test.
        try {
            app.locationClient
            throw AssertionError("SDKs started before consent")
        } catch (e: UninitializedPropertyAccessException) {
        }
        start(SplashActivity::class.java)
        dialogButton(R.id.privacy_disagree).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Reading it now must not throw, so disagreeing also leaves the SDK client set up, while
        // the dialog stays due for the next start.
        app.locationClient
        assertTrue(Utils_Privacy.isNeedShowPrivacyDialog(app))

        start(SplashActivity::class.java)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        dialogButton(R.id.privacy_agree).performClick()
        assertFalse(Utils_Privacy.isNeedShowPrivacyDialog(app))

        // Recording another confirmed version code, 20405000, makes the dialog due again, so
        // consent is tied to a version.
        AppUtils.setPrivacyConfirmedVersionCode(app, 20405000)
        assertTrue(Utils_Privacy.isNeedShowPrivacyDialog(app))
    }

    @Test
    fun consentRecordedStartsSdksAtAppCreateWithoutDialog() {
        // With consent already stored, onCreate itself sets up the SDK client, and the splash
        // shows no dialog.
        Utils_Privacy.setPrivacyConfirmed(app)
        app.onCreate()
        app.locationClient
        start(SplashActivity::class.java)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun sameResourceVersionSkipsUnpackAndHandsOnSubPath() {
        consent()
        // The stored resource version matches, so no h5 files are unpacked, and the splash hands
        // the subPath extra on unchanged.
        AppUtils.setDistResVer(app, "2.4.5.22033001")
        val intent = Intent(app, SplashActivity::class.java).putExtra("subPath", "{\"subPath\":\"/x\"}")
        val splash = start(SplashActivity::class.java, intent)
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val home = shadowOf(splash).nextStartedActivity
        assertEquals("{\"subPath\":\"/x\"}", home.getStringExtra("subPath"))
        assertFalse(File(app.filesDir, "h5/index.html").exists())
    }

    @Test
    fun leavingAndReturningDuringSplashKeepsItsLoadAndItsEnd() {
        consent()
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val splash = controller.get()
        // Waits until resource loading has finished before leaving and returning to the screen.
        idleUntil { splash.loadRes }
        controller.pause().stop().restart().resume()
        // Pausing and returning must neither restart the wait nor start a second screen: 2950 ms
        // of looper time gives exactly one WebViewActivity start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2950))
        assertEquals(WebViewActivity::class.java.name, shadowOf(splash).nextStartedActivity?.component?.className)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun privacyLinksOpenAgreementPagesThatClose() {
        val splash = start(SplashActivity::class.java)
        val pages = mapOf(
            R.id.privacy_user_agreement to UserAgreementActivity::class.java,
            R.id.privacy_policies to PrivacyPoliciesActivity::class.java
        )
        for ((link, page) in pages) {
            dialogButton(link).performClick()
            val intent = shadowOf(splash).nextStartedActivity
            assertEquals(page.name, intent.component!!.className)
            val screen = start(page, intent)
            val root = screen.findViewById<View>(android.R.id.content) as android.view.ViewGroup
            val layout = root.getChildAt(0) as LinearLayout
            // Each agreement page holds a LinearLayout whose second child is a WebView loading a
            // docs page. Clicking its first child closes the page.
            assertTrue(shadowOf(layout.getChildAt(1) as WebView).lastLoadedUrl.startsWith("http://docs.example//mmc_"))
            layout.getChildAt(0).performClick()
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun threeTopTapsOpenDeveloperModeWhichOpensDebugWebScreen() {
        consent()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().start().resume().get()
        val width = splash.resources.displayMetrics.widthPixels
        // Three ACTION_DOWN events at mid-width, one pixel from the top, open developer mode.
        repeat(3) { splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width / 2f, 1f, 0)) }
        assertEquals(DevelopModeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        idleUntil { splash.loadRes && splash.animailed }
        // Once developer mode has opened, the splash starts nothing further, even after loading
        // and animation have both finished.
        assertNull(shadowOf(splash).nextStartedActivity)

        val develop = start(DevelopModeActivity::class.java)
        develop.findViewById<View>(R.id.confirm_develop_mode).performClick()
        assertEquals("输入网址为空", toast())
        develop.findViewById<EditText>(R.id.url_edit_develop_mode).setText("https://dev.example/app")
        develop.findViewById<View>(R.id.confirm_develop_mode).performClick()
        val intent = shadowOf(develop).nextStartedActivity
        // The entered URL reaches the web screen with the debug flag set, and the debug screen
        // loads it with caching turned off.
        assertTrue(intent.getBooleanExtra(WebViewActivity.KEY_DEBUG, false))
        val web = web(intent)
        assertEquals("https://dev.example/app", webView(web).lastLoadedUrl)
        assertEquals(WebSettings.LOAD_NO_CACHE, web.findViewById<WebView>(R.id.webview).settings.cacheMode)
    }

    @Test
    fun mainFrameLoadErrorOpensRetryScreen() {
        val web = grantedWeb(Intent(app, WebViewActivity::class.java).putExtra(WebViewActivity.KEY_URL, "https://a.example/p"))
        val client = webView(web).webViewClient
        // An error on a request built with false, here an image, starts nothing. The same error on
        // the page URL itself opens LoadErrorActivity and finishes the web screen.
        client.onReceivedError(null, request("https://a.example/img.png", false), null)
        assertNull(shadowOf(web).peekNextStartedActivity())
        client.onReceivedError(null, request("https://a.example/p"), null)
        val intent = shadowOf(web).nextStartedActivity
        assertEquals(LoadErrorActivity::class.java.name, intent.component!!.className)
        assertTrue(web.isFinishing)

        val error = start(LoadErrorActivity::class.java, intent)
        error.findViewById<View>(R.id.error_textView).performClick()
        val retry = shadowOf(error).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, retry.component!!.className)
        // The retry hands the failed URL back through KEY_URL, so the new web screen loads it
        // again.
        assertEquals("https://a.example/p", retry.getStringExtra(WebViewActivity.KEY_URL))

        val back = start(LoadErrorActivity::class.java, intent)
        // The first back press warns with a toast and leaves the screen open; a second press
        // finishes it.
        back.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(back.isFinishing)
        assertEquals("再按一次返回键退出程序", toast())
        back.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(back.isFinishing)
    }
}
