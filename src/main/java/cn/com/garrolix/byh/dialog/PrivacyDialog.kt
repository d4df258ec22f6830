/*
 * Asks for privacy consent in a dialog that back or an outside touch cannot dismiss, so it closes
 * only through whatever the caller's agree and disagree listeners do. Its two links open the user
 * agreement and privacy policy screens from the host activity while the dialog stays up. Both
 * listener setters need the layout, so call them after show() or create().
 */
package cn.com.garrolix.byh.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window

import cn.com.garrolix.byh.R
import cn.com.garrolix.byh.app.PrivacyPoliciesActivity
import cn.com.garrolix.byh.app.UserAgreementActivity

/**
 * 隐私确认弹窗：用户协议、隐私政策链接，同意与不同意按钮
 */
class PrivacyDialog(private val activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_privacy)
        setCancelable(false)
        findViewById<View>(R.id.privacy_user_agreement).setOnClickListener {
            activity.startActivity(Intent(activity, UserAgreementActivity::class.java))
        }
        findViewById<View>(R.id.privacy_policies).setOnClickListener {
            activity.startActivity(Intent(activity, PrivacyPoliciesActivity::class.java))
        }
    }

    fun setPositiveButtonListener(onClickListener: View.OnClickListener) {
        findViewById<View>(R.id.privacy_agree).setOnClickListener(onClickListener)
    }

    fun setNegtiveButtonListener(onClickListener: View.OnClickListener) {
        findViewById<View>(R.id.privacy_disagree).setOnClickListener(onClickListener)
    }
}
