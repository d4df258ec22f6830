/*
 * Wraps a Baidu LocationClient built on the application context, so no Activity is held, and
 * forwards options, listeners and start, stop and request calls to it. defaultLocationClientOption
 * only creates and caches an option object. That option affects the client only once it is passed
 * to setLocationOption.
 */
package cn.com.garrolix.byh.location

import android.content.Context
import android.webkit.WebView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption

/**
 * 定位服务，封装百度定位客户端
 */
class LocationService(context: Context) {
    private val client = LocationClient(context.applicationContext)
    private var mOption: LocationClientOption? = null

    /**
     * 为true时，定位服务未开启会先提示用户开启
     */
    var showDialog = true

    /**
     * 默认定位参数，首次读取时创建
     */
    val defaultLocationClientOption: LocationClientOption?
        get() {
            if (mOption == null) {
                mOption = LocationClientOption()
            }
            return mOption
        }

    fun setLocationOption(option: LocationClientOption?) {
        // A null option is ignored, and the client keeps its current option.
        if (option != null) {
            client.setLocOption(option)
        }
    }

    fun registerListener(listener: BDAbstractLocationListener) {
        client.registerLocationListener(listener)
    }

    fun unregisterListener(listener: BDAbstractLocationListener) {
        client.unRegisterLocationListener(listener)
    }

    fun start() {
        client.start()
    }

    fun stop() {
        client.stop()
    }

    val isStart: Boolean
        get() = client.isStarted

    fun requestLocation(): Int {
        return client.requestLocation()
    }

    /**
     * H5辅助定位
     */
    fun enableAssistanLocation(webView: WebView?) {
        // A null web view is ignored, so assistant location stays as it was.
        if (webView != null) {
            client.enableAssistantLocation(webView)
        }
    }
}
