/*
 * Provides a developer screen where a typed URL is opened in WebViewActivity with its debug extra
 * set to true. onCreate first makes the layout's root view fit system windows, then wires up the
 * buttons. An empty field shows a toast instead of starting the web view. The scan button and the
 * result callback have no behaviour of their own.
 */
package cn.com.garrolix.byh.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import cn.com.garrolix.byh.R
import cn.com.garrolix.byh.utils.StringUtils
import cn.com.garrolix.byh.utils.ToastUtils

class DevelopModeActivity : AppCompatActivity() {
    private var mEditTextUrl: EditText? = null
    private var mButtonConfirm: Button? = null
    private var mButtonScan: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_develop_mode)
        // process casts the content view and reads its first child. The catch lets initViews still
        // run if that step fails, so the buttons are wired either way.
        try {
            process()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        initViews()
    }

    protected fun initViews() {
        mEditTextUrl = findViewById(R.id.url_edit_develop_mode)
        mButtonConfirm = findViewById(R.id.confirm_develop_mode)
        mButtonScan = findViewById(R.id.scan_develop_mode)

        mButtonConfirm?.setOnClickListener {
            val url = mEditTextUrl?.text.toString()
            // The URL check runs on every tap, so clearing the field and tapping again shows the
            // toast instead of opening a blank page.
            if (StringUtils.isNullOrEmpty(url)) {
                ToastUtils.longToast(this@DevelopModeActivity, "输入网址为空")
            } else {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra(WebViewActivity.KEY_URL, url)
                // The debug flag is passed only from this screen, which separates these launches
                // from normal ones.
                intent.putExtra(WebViewActivity.KEY_DEBUG, true)
                startActivity(intent)
            }
        }
        // Scanning is not implemented; the button does nothing.
        mButtonScan?.setOnClickListener {
        }
    }

    protected fun process() {
        val content = findViewById<View>(android.R.id.content) as ViewGroup
        val rootView = content.getChildAt(0)
        // rootView is the view inflated from activity_develop_mode. Fitting system windows lets
        // that layout take padding for the status and navigation bars.
        rootView?.fitsSystemWindows = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object{
        const val REQUEST_SCAN = 100
    }
}
