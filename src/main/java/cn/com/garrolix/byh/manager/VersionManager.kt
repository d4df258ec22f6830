/*
 * Builds the h5 path under the app's internal files directory without creating it.
 */
package cn.com.garrolix.byh.manager

import android.content.Context
import java.io.File

/**
 * H5资源版本管理
 */
class VersionManager {
    /**
     * H5资源解压目录（应用私有目录）
     */
    fun getH5Dir(context: Context): String {
        return context.filesDir.absolutePath + File.separator + "h5"
    }
}
