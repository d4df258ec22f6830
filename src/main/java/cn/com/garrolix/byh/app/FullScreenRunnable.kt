/*
 * Makes the status bar transparent so page content draws beneath it. The translucent flag is
 * cleared and the bar-background flag is added because statusBarColor only takes effect with that
 * pair; StatusUtil then finishes the setup.
 */
package cn.com.garrolix.byh.app

import android.app.Activity
import android.graphics.Color
import android.view.WindowManager
import crossoverone.statuslib.StatusUtil

internal class FullScreenRunnable(private val activity: Activity) : Runnable {

    override fun run() {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = Color.TRANSPARENT
        StatusUtil.setSystemStatus(activity, true, true)
    }
}
