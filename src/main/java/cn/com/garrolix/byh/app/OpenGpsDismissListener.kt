/*
 * Runs every queued location callback when the service dialog closes, then empties the queue so
 * the next showing starts fresh.
 */
package cn.com.garrolix.byh.app

import android.content.DialogInterface

internal class OpenGpsDismissListener(private val outer: OpenGpsDialogRunnable) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        if (outer.activity.onDismissListeners != null) {
            for (listener in outer.activity.onDismissListeners!!) {
                listener.onDismiss(di)
            }
            outer.activity.onDismissListeners!!.clear()
        }
    }
}
