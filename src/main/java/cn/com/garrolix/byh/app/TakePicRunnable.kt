/*
 * Sets ENTERED_IMAGE_PICKER and opens the EasyPhotos camera on the bridge's activity. The photo
 * returns through TakePicCallback to handleImageCallBack.
 */
package cn.com.garrolix.byh.app

import com.huantansheng.easyphotos.EasyPhotos

internal class TakePicRunnable(  internal val data: WebViewActivity.XrmImageData) : Runnable {

    override fun run() {
        ENTERED_IMAGE_PICKER = true
        EasyPhotos.createCamera(data.myContext)
                .setFileProviderAuthority("cn.com.garrolix.byh.fileprovider")
                .start(TakePicCallback(this))
    }
}
