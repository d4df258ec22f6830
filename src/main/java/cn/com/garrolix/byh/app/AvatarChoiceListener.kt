/*
 * Acts on the choice made in the avatar source dialog. Item 0 starts the camera under
 * CAMERA_AVATAR and any other item opens the gallery under CAMERA_AVATAR_CHOOSE. Both results
 * return to WebViewActivity.onActivityResult.
 */
package cn.com.garrolix.byh.app

import android.content.DialogInterface

import cn.com.garrolix.byh.utils.CameraUtils

internal class AvatarChoiceListener(private val outer: AvatarChoiceRunnable) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == 0) {
            CameraUtils.takephoto(CAMERA_AVATAR, outer.data.myContext)
        } else {
            CameraUtils.openGallery(CAMERA_AVATAR_CHOOSE, outer.data.myContext)
        }
    }
}
