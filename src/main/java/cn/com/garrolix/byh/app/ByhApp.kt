/*
 * Sets up process-wide services: crash reporting, Baidu location, EventBus with a generated
 * subscriber index, JPush and the utilcode Utils. It also removes stale attachment files. onCreate
 * runs this setup only when Utils_Privacy reports that no privacy dialog is needed; otherwise
 * initDependencies must be called later.
 */
package cn.com.garrolix.byh.app

import android.app.Application

import cn.com.garrolix.byh.MyEventBusAppIndex
import cn.com.garrolix.byh.attachment.AttachmentManager
import cn.com.garrolix.byh.location.LocationService
import cn.com.garrolix.byh.utils.Utils_Privacy
import cn.jpush.android.api.JPushInterface

import com.baidu.location.LocationClientOption
import com.blankj.utilcode.util.Utils
import com.tencent.bugly.crashreport.CrashReport

import org.greenrobot.eventbus.EventBus

class ByhApp : Application() {
    private lateinit var mLocationService:LocationService
    private var initialed:Boolean = false

    override fun onCreate() {
        super.onCreate()
        if (!Utils_Privacy.isNeedShowPrivacyDialog(this)) {
            initDependencies()
        }
    }

    fun initDependencies(){
        // The flag is set before any step runs, so any later call, such as one made after privacy
        // consent, skips the whole block instead of installing the default EventBus or starting
        // the SDKs a second time.
        if(!initialed){
            initialed = true
            initCrashHandler()
            initLocationClient()
            initEventBusClient()
            initJpush()
            initBlankJ()
            clearTimeoutFils()
        }
    }

    private fun clearTimeoutFils(){
        AttachmentManager().cleanAttachmentFiles()
    }

    private fun initBlankJ(){
        Utils.init(this)
    }

    private fun initCrashHandler() {
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        CrashReport.setIsDevelopmentDevice(applicationContext, false)
    }

    private fun initLocationClient() {
        mLocationService = LocationService(this)
        // The purpose is set on the default option before that option is applied, so the client
        // starts with the SignIn purpose.
        mLocationService.defaultLocationClientOption?.locationPurpose = LocationClientOption.BDLocationPurpose.SignIn
        mLocationService.setLocationOption(mLocationService.defaultLocationClientOption)
    }

    private fun initEventBusClient() {
        EventBus.builder().addIndex(MyEventBusAppIndex()).installDefaultEventBus()
    }

    private fun initJpush() {
        JPushInterface.setDebugMode(false) // 注意：生产环境需要关闭调式模式
        JPushInterface.init(this) // 极光推送 初始化
    }

    /**
     * This getter reads a lateinit field, so reading it before initDependencies has run throws
     * UninitializedPropertyAccessException.
     */
    val locationClient
        get() = mLocationService

}
