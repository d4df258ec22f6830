/*
 * Decides whether the privacy dialog is needed and records confirmation per versionCode. For
 * example, after confirming at versionCode 3 and now running 4, the dialog shows again.
 */
package cn.com.garrolix.byh.utils

import android.content.Context

object Utils_Privacy {
    /**
     * 是否需要加载隐私确认弹窗
     */
    fun isNeedShowPrivacyDialog(context: Context?): Boolean {
        return AppUtils.getPrivacyConfirmedVersionCode(context) != AppUtils.getVersionCode(context) || !AppUtils.isPrivacyConfirmed(
            context
        )
    }

    /**
     * 设置确认隐私后缓存记录
     */
    fun setPrivacyConfirmed(context: Context?) {
        AppUtils.setPrivacyConfirmedVersionCode(context, AppUtils.getVersionCode(context))
        AppUtils.setPrivacyConfirmed(context, true)
    }
}
