/*
 * Shows the location-service prompt and queues a dismiss callback. The dialog is built once and
 * kept in openGPSSeviceDialog, so later calls reuse it. Each call that has a listener appends it
 * to onDismissListeners, and all queued listeners run together when the dialog closes. For
 * example, two location requests made before a dismissal both continue after that one dismiss.
 */
package cn.com.garrolix.byh.app

import android.app.AlertDialog
import android.content.DialogInterface

internal class OpenGpsDialogRunnable(internal val activity: WebViewActivity, private val dismissListener: DialogInterface.OnDismissListener?) : Runnable {

    override fun run() {
        if (activity.openGPSSeviceDialog == null) {
            activity.openGPSSeviceDialog = AlertDialog.Builder(activity)
                    .setTitle("未开启定位服务")
                    .setMessage("请开启定位服务后重新定位")
                    .setPositiveButton("确定", null)
                    .setOnDismissListener(OpenGpsDismissListener(this))
                    .create()
        }
        // A null listener only shows the dialog and queues nothing.
        if (dismissListener != null) {
            if (activity.onDismissListeners == null) {
                activity.onDismissListeners = java.util.ArrayList()
            }
            activity.onDismissListeners!!.add(dismissListener)
        }
        if (activity.openGPSSeviceDialog != null) {
            activity.openGPSSeviceDialog!!.show()
        }
    }
}
