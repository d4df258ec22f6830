/*
 * Shows the two-item avatar source list. Its item order must match AvatarChoiceListener, which
 * reads index 0 as the camera.
 */
package cn.com.garrolix.byh.app

import android.app.AlertDialog

internal class AvatarChoiceRunnable(  internal val data: WebViewActivity.XrmImageData) : Runnable {

    override fun run() {
        AlertDialog.Builder(data.myContext)
                .setItems(arrayOf("拍照", "选择照片"), AvatarChoiceListener(this))
                .show()
    }
}
