/*
 * Sets ENTERED_IMAGE_PICKER so that onActivityResult can report a cancel, then opens the
 * EasyPhotos album limited to photoCount picks, with the puzzle and clean menus off. The file
 * provider authority must match the one WebViewActivity passes to FileProvider.
 */
package cn.com.garrolix.byh.app

import android.app.Activity

import cn.com.garrolix.byh.image.GlideEngine

import com.huantansheng.easyphotos.EasyPhotos

internal class PicChoiceRunnable(
        internal val data: WebViewActivity.XrmImageData,
        private val activity: Activity,
        private val photoCount: Int) : Runnable {

    override fun run() {
        ENTERED_IMAGE_PICKER = true
        EasyPhotos.createAlbum(activity, false, GlideEngine.instance!!)
                .setFileProviderAuthority("cn.com.garrolix.byh.fileprovider")
                .setCount(photoCount)
                .setPuzzleMenu(false)
                .setCleanMenu(false)
                .start(PicChoiceCallback(this))
    }
}
