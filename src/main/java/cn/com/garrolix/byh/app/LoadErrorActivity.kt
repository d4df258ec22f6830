/*
 * Shown when a page fails to load. Tapping the error text reopens WebViewActivity with the URL
 * this screen received and then closes this screen. Back must be pressed twice within the interval
 * to exit.
 */
package cn.com.garrolix.byh.app

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import cn.com.garrolix.byh.R
import cn.com.garrolix.byh.utils.ToastUtils

class LoadErrorActivity : AppCompatActivity() {
    var error_url:String? = null
    private var currentBackPressedTime:Long = 0
    private val BACK_PRESSED_INTERVAL = 2000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loaderror)
        val url = intent.getStringExtra(WebViewActivity.KEY_URL)

        findViewById<TextView>(R.id.error_textView).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra(WebViewActivity.KEY_URL, url)
            startActivity(intent)
            finish()
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Acting only on ACTION_UP counts each press once. Returning true consumes the event, so
        // the default back handling never closes the screen by itself.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onBackDoublePressed()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun onBackDoublePressed() {
        // Example: the first press at time 10000 gives 10000 - 0 > 2000, so the time is stored and
        // the toast shown. A press at 11500 gives 1500, so the screen finishes.
        if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
            currentBackPressedTime = System.currentTimeMillis()
            ToastUtils.shortToast(this, "再按一次返回键退出程序")

        } else {
            // 退出程序
            finish()
        }

    }
}
