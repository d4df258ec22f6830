/*
 * Non-cancellable dialog holding the progress bar from dialog_progress. setProgress writes its
 * value straight to the bar, so the dialog must be created first and the value must be on the
 * bar's scale.
 */
package cn.com.garrolix.byh.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.ProgressBar

import cn.com.garrolix.byh.R

/**
 * 下载进度弹窗，进度为百分比
 */
class ProgressDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_progress)
        setCancelable(false)
    }

    fun setProgress(progress: Int) {
        findViewById<ProgressBar>(R.id.progress_bar).progress = progress
    }
}
