/*
 * Follows the launch path with nothing preset. It starts from the launcher intent in the package
 * manager, presses the privacy agree button, and opens whichever screen the splash hands off to.
 * That screen must load the h5 index unpacked into filesDir and leave the resource version
 * recorded.
 */
package cn.com.garrolix.byh

import android.app.Activity
import android.view.View
import cn.com.garrolix.byh.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The start job; README's start command runs this test alone and reads the screens it prints. */
class StartTest : AppTest() {
    @Test
    fun launcherAgreesAndOpensUnpackedIndex() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = start(Class.forName(launch.component!!.className) as Class<Activity>, launch)
        println("screen: " + splash.javaClass.simpleName)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.privacy_agree).performClick()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val web = start(Class.forName(next.component!!.className) as Class<Activity>, next)
        val url = webView(web).lastLoadedUrl
        println("screen: " + web.javaClass.simpleName + " " + url)
        assertTrue(splash.isFinishing)
        assertEquals("file://" + app.filesDir.absolutePath + "/h5/index.html", url)
        // The loaded URL must name a file that really exists, which shows the unpack wrote it.
        assertTrue(File(url.removePrefix("file://")).exists())
        assertEquals("2.4.5.22033001", AppUtils.getDistResVer(app))
    }
}
