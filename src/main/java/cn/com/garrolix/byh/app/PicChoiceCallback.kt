/*
 * Hands the photos picked in the EasyPhotos album to XrmImageData.handleImageCallBack; isOriginal
 * is not used.
 */
package cn.com.garrolix.byh.app

import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo

import java.util.ArrayList

internal class PicChoiceCallback(private val outer: PicChoiceRunnable) : SelectCallback() {
    override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) {
        outer.data.handleImageCallBack(photos)
    }
}
