/*
 * Hands the photo taken with the EasyPhotos camera to XrmImageData.handleImageCallBack; isOriginal
 * is not used.
 */
package cn.com.garrolix.byh.app

import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo

import java.util.ArrayList

internal class TakePicCallback(private val outer: TakePicRunnable) : SelectCallback() {
    override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) {
        outer.data.handleImageCallBack(photos)
    }
}
