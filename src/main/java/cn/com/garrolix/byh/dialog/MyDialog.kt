/*
 * Shows a title-less dialog built from the dialog_my layout, whose title, message and two buttons
 * are filled from string resource ids and given caller listeners. Every setter finds its view in
 * that layout, so it works only after onCreate has run through show() or create(); before that no
 * view is found.
 */
package cn.com.garrolix.byh.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView

import cn.com.garrolix.byh.R

/**
 * 通用提示弹窗：标题、内容与两个按钮
 */
class MyDialog(activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because a window feature request after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_my)
    }

    override fun setTitle(titleId: Int) {
        findViewById<TextView>(R.id.my_dialog_title).setText(titleId)
    }

    fun setMessage(messageId: Int) {
        findViewById<TextView>(R.id.my_dialog_message).setText(messageId)
    }

    fun setNegtiveButton(textId: Int, listener: View.OnClickListener) {
        setButton(R.id.my_dialog_negative, textId, listener)
    }

    fun setPositiveButton(textId: Int, listener: View.OnClickListener) {
        setButton(R.id.my_dialog_positive, textId, listener)
    }

    private fun setButton(id: Int, textId: Int, listener: View.OnClickListener) {
        val button = findViewById<Button>(id)
        button.setText(textId)
        button.setOnClickListener(listener)
    }
}
