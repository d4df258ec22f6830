/*
 * Opens an app store page through ACTION_VIEW. On Samsung devices the given url is replaced by the
 * samsungapps link for this package.
 */
package cn.com.garrolix.byh.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

class PackageUtil {
    /**
     * 跳转应用市场
     */
    fun handMarket(ctx: Activity, url: String): Boolean {
        var url = url
        val manufacturer = android.os.Build.MANUFACTURER

        when (manufacturer.toLowerCase()) {
            "samsung" -> url = "samsungapps://ProductDetail/cn.com.garrolix.byh"
        }

        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))


        // Always returns true; a missing handler shows up as an exception from startActivity.
        return true

    }
}
