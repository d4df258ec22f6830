/*
 * Runs the app's splash screen. On each start it either shows a privacy dialog or goes straight
 * on. Once it goes on, it fades in an image over three seconds while a coroutine refreshes the
 * bundled web resources on disk. Two flags gate goHome: one is set when the fade ends and one when
 * the resource step finishes, and both paths call goHome, so home opens only after the later of
 * the two. A third press near the top centre of the screen opens the debug screen instead and
 * blocks goHome.
 */
package cn.com.garrolix.byh.app

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

import androidx.appcompat.app.AppCompatActivity

import cn.com.garrolix.byh.R
import cn.com.garrolix.byh.dialog.PrivacyDialog
import cn.com.garrolix.byh.manager.VersionManager
import cn.com.garrolix.byh.utils.AppUtils
import cn.com.garrolix.byh.utils.FileUtils
import cn.com.garrolix.byh.utils.Utils_Privacy

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    /**
     * Set on the main thread once the version check and any extraction have finished, whether or
     * not the unzip succeeded.
     */
    var loadRes: Boolean = false
    /**
     * Set when the fade-in ends; goHome needs both this and loadRes before it navigates.
     */
    var animailed: Boolean = false
    /**
     * Counts presses in the top-centre region; from 3 on, goHome does nothing.
     */
    var debugModeCount = 0
    /**
     * Guards initView, so repeated onStart calls or a late dialog click do not restart the
     * animation, the location client or the resource load.
     */
    private var viewStarted = false



    private lateinit var privacyDialog: PrivacyDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Created once here and reused by showPrivacyDialog on later starts.
        privacyDialog = PrivacyDialog(this)
        WebViewActivity.fullScreen(this)
    }

    /**
     * Runs on every start, so the dialog can show again when the activity returns to the
     * foreground; initView starts the splash and the resource load only once.
     */
    override fun onStart() {
        super.onStart()
        if (Utils_Privacy.isNeedShowPrivacyDialog(this)) {
            showPrivacyDialog()
        } else {
            initView()
        }
    }

    private fun showPrivacyDialog() {
        // Both buttons dismiss the dialog and continue into initView; only the positive button
        // records confirmation through Utils_Privacy.
        privacyDialog.create()
        privacyDialog.setPositiveButtonListener(onClickListener = View.OnClickListener {
            privacyDialog.dismiss()
            Utils_Privacy.setPrivacyConfirmed(this@SplashActivity)
            initView()
        })
        privacyDialog.setNegtiveButtonListener(View.OnClickListener {
            privacyDialog.dismiss()
            initView()
        })
        privacyDialog.show()
    }

    fun initView() {
        if (viewStarted) return
        viewStarted = true
        // Dependencies are initialised here rather than in onCreate, so nothing starts before the
        // privacy step is passed.
        val application = (application as ByhApp).apply {
            initDependencies()
        }
        launch(Dispatchers.IO) {
            application.locationClient.start()
        }
        // run returns the inner imageView, so the container is made visible but the fade is
        // applied to the image alone.
        findViewById<View>(R.id.container).run {
            visibility = View.VISIBLE
            findViewById<View>(R.id.imageView)
        }.startAnimation(AlphaAnimation(0.1F, 1F).apply {
            duration = 3 * 1000L
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(p0: Animation?) {

                }

                override fun onAnimationEnd(p0: Animation?) {
                    animailed = true
                    goHome()
                }

                override fun onAnimationStart(p0: Animation?) {

                }
            })

        })
        loadZipRes()
    }

    private fun loadZipRes() {
        // Launched on the main dispatcher; file work runs on IO through async and is awaited, so
        // loadRes and goHome run back on the main thread.
        launch {
            val currentResVer = AppUtils.getDistResVer(this@SplashActivity);
            val baseVer = AppUtils.getVersionName(this@SplashActivity)

            // Extracts when no version is stored or it differs from the app version name, e.g.
            // stored "1.2" with app "1.3".
            if (currentResVer == null || currentResVer != baseVer) {

                // 创建目录文件
                val loadZipTask = async(context = Dispatchers.IO) {
                    val versionManager = VersionManager()
                    val h5Dir = versionManager.getH5Dir(this@SplashActivity)

                    val unzipDest = h5Dir + File.separator + "dist.zip"
                    val unzipFile = File(unzipDest);
                    if(!unzipFile.parentFile.exists()){
                        unzipFile.parentFile.mkdirs();
                    }
                    /**
                     * 删除所有的文件
                     */
                    FileUtils.delAllFile(h5Dir)
                    // The zip is copied into h5Dir, so the directory must be cleared before the
                    // copy, or the fresh zip would be deleted.
                    FileUtils.copyAssetFileToSD(this@SplashActivity, "dist.zip", unzipDest)
                    // The version is recorded only after a successful unzip, so a failed unzip is
                    // attempted again on the next launch.
                    if (unzipFile.exists() && FileUtils.upzipFile(unzipFile, h5Dir)) {
                        // 记录当前资源版本
                        baseVer?.let { it1 -> AppUtils.setDistResVer(this@SplashActivity, it1) }
                        // 删除文件
                        unzipFile.delete()
                    }


                }

                loadZipTask.await();
            }

            loadRes = true
            goHome()

        }

    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        Log.d("event", "event")
        if (event != null) {
            val x = event.x
            val y = event.y
            val p = Point()
            windowManager.defaultDisplay.getSize(p)
            Log.d("event", "x=${x},y=$y,screenW=${p.x},screenH=${p.y}")
            // 在屏幕顶部中间区域按下三次进入调试模式
            if (event.action == MotionEvent.ACTION_DOWN && x > p.x / 4 && x < p.x * 3 / 4 && y < p.y / 5) {
                // The region is the middle half of the width and the top fifth of the height; on
                // 1080x1920, x in (270, 810) and y below 384.
                debugModeCount++
                if (debugModeCount == 3) {
                    goDebugMode()
                }
            }
        }

        return super.onTouchEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the scope, and with it the resource and location coroutines launched from this
        // activity.
        cancel()
    }

    fun goHome() {
        if (animailed && loadRes && debugModeCount < 3) {
            val subPath = intent.getStringExtra(WebViewActivity.KEY_SUB_PATH)
            // The URL points at index.html in the extracted directory; a sub path from the
            // launching intent is passed through if present.
            jumpToHome(
                this,
                "file://" + VersionManager().getH5Dir(this) + "/index.html",
                subPath,
                null
            )
            finish()
        }
    }

    private fun goDebugMode() {
        startActivity(Intent(this, DevelopModeActivity::class.java))
        finish()
    }

    companion object {
        /**
         * A null subPath leaves that extra unset, and a null flags leaves the intent's flags as
         * they are; otherwise setFlags replaces them.
         */
        fun jumpToHome(ctx: Context, url: String, subPath: String?, flags: Int?) {
            Intent(ctx, WebViewActivity::class.java).apply {
                putExtra(WebViewActivity.KEY_URL, url)
                subPath?.let {
                    putExtra(WebViewActivity.KEY_SUB_PATH, subPath)
                }
                flags?.let {
                    setFlags(it)
                }
            }.also {
                ctx.startActivity(it)
            }
        }
    }
}
