package cn.com.garrolix.byh

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import cn.com.garrolix.byh.app.ByhApp
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun resetEventBus() {
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun launcherAgreesAndOpensUnpackedIndex() {
        val app = RuntimeEnvironment.getApplication() as ByhApp
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        println("screen: " + splash.javaClass.simpleName)
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.privacy_agree).performClick()
        var next = shadowOf(splash).nextStartedActivity
        val deadline = System.currentTimeMillis() + 10000
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            next = shadowOf(splash).nextStartedActivity
        }
        val web = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        val url = shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl
        println("screen: " + web.javaClass.simpleName + " " + url)
        assertTrue(splash.isFinishing)
        assertEquals("file://" + app.filesDir.absolutePath + "/h5/index.html", url)
        assertTrue(File(url.removePrefix("file://")).exists())
    }
}
