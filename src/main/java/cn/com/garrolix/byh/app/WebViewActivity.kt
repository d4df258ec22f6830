/*
 * Hosts the web app in one WebView and gives its scripts native features through the bridges
 * registered in initWebView: settings, location, photos, status bar, browser, attachments, app
 * info and WeChat. Bridge methods run on a WebView background thread. They check permissions, move
 * UI work to the main thread with runOnUiThread, and answer by return value or by calling window
 * functions through callJs or evaluateJavascript. Permission outcomes return through the
 * EasyPermissions callbacks, or through onActivityResult after the settings screen, matched by the
 * request codes below.
 */
package cn.com.garrolix.byh.app

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import cn.com.garrolix.byh.R
import cn.com.garrolix.byh.dialog.PrivacyDialog
import cn.com.garrolix.byh.entity.Avatar
import cn.com.garrolix.byh.eventBus.WxLoginEvent
import cn.com.garrolix.byh.image.ImageCompressUtil
import cn.com.garrolix.byh.image.ImageUtils
import cn.com.garrolix.byh.jsbrige.BrigeAppInfo
import cn.com.garrolix.byh.jsbrige.BrigeAttachment
import cn.com.garrolix.byh.location.DeviceLocation
import cn.com.garrolix.byh.location.Location
import cn.com.garrolix.byh.location.LocationService
import cn.com.garrolix.byh.location.LocationUtils
import cn.com.garrolix.byh.manager.PermissionsManager
import cn.com.garrolix.byh.network.RestClient
import cn.com.garrolix.byh.utils.AppUtils
import cn.com.garrolix.byh.utils.CameraUtils
import cn.com.garrolix.byh.utils.FileUtils
import cn.com.garrolix.byh.utils.JsonUtils
import cn.com.garrolix.byh.utils.Log
import cn.com.garrolix.byh.utils.StringUtils
import cn.com.garrolix.byh.utils.ToastUtils
import cn.com.garrolix.byh.utils.Utils_Privacy

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.FileOutputStream
import java.util.UUID

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * These are request codes for the permission requests. The same number comes back in
 * onPermissionsGranted, onPermissionsDenied and, after the settings screen, onActivityResult.
 * Those methods pick a branch by equality alone, so every code must stay distinct.
 */
private const val LOCATION_PERMISSION_REQUEST = 10000

private const val GEO_LOCATION_PERMISSION_REQUEST = 10001

private const val CAMERA_PERMISSION_REQUEST_TAKE_PHOTO = 10002

private const val CAMERA_PERMISSION_REQUEST_CHOICE_IMAGE = 10003

private const val CAMERA_PERMISSION_REQUEST_AVATAR = 10004

/**
 * These are result codes for the avatar flow. Camera and gallery results go to the crop step, and
 * the crop result under CAMERA_AVATAR_ZOOM reaches the page as base64. The first two are internal
 * because AvatarChoiceListener starts those activities.
 */
internal const val CAMERA_AVATAR = 10005

internal const val CAMERA_AVATAR_CHOOSE = 10006

private const val CAMERA_AVATAR_ZOOM = 10007

/**
 * Set to true when a picker runnable opens the EasyPhotos album or camera. It stays true until the
 * next result that falls through to onActivityResult's last branch, which uses it to decide on a
 * cancel and then clears it.
 */
internal var ENTERED_IMAGE_PICKER: Boolean = false

class WebViewActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Null until regToWx runs in initWebView.
     */
    private var WX_API: IWXAPI? = null
    /**
     * Holds the time the exit prompt was last shown. Because it starts at 0, the first back press
     * always prompts, since now minus 0 exceeds BACK_PRESSED_INTERVAL.
     */
    private var currentBackPressedTime: Long = 0
    lateinit var mLocationService: LocationService
    internal var myWebView: WebView? = null
    /**
     * Holds callbacks waiting for the location-service dialog to close. The list is created on
     * first use, filled by OpenGpsDialogRunnable, and run and emptied by OpenGpsDismissListener.
     */
    internal var onDismissListeners: ArrayList<DialogInterface.OnDismissListener>? = null
    internal var openGPSSeviceDialog: AlertDialog? = null
    private var privacyDialog: PrivacyDialog? = null
    /**
     * Set in onCreate; goAppSetting measures its 30 s from this time.
     */
    var startTime: Long = 0
    /**
     * JSON text carrying a subPath route. initView reads it from the intent, and
     * PageFinishedRunnable clears it once the route is pushed.
     */
    var subPath: String? = null
    /**
     * Filled in onPageStarted from the launching URI and consumed in onPageFinished.
     */
    var postId = ""
    private val BACK_PRESSED_INTERVAL = 2000
    /**
     * ONCREATE until onNewIntent sets NEWINTENT; initView and onPageFinished use it to decide how
     * subPath is routed.
     */
    var from = ONCREATE
    /**
     * When WeChat broadcasts ACTION_REFRESH_WXAPP, the app id is registered again. The receiver is
     * registered in regToWx and unregistered in onDestroy.
     */
    var weChatReciver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ConstantsAPI.ACTION_REFRESH_WXAPP) {
                WX_API!!.registerApp(WX_APP_ID)
            }
        }
    }

    /**
     * Creates the WeChat API object, registers the app id, and starts listening for the refresh
     * broadcast.
     */
    fun regToWx() {
        // 注册到微信
        WX_API = WXAPIFactory.createWXAPI(this, WX_APP_ID, true)
        WX_API!!.registerApp(WX_APP_ID)
        registerReceiver(weChatReciver, IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP))
    }

    /**
     * Order matters here. mLocationService is read in initWebView, and initWebView attaches the
     * clients and bridges before initView loads the first URL. The EventBus registration lets
     * weChatLoginReslt receive events until onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        privacyDialog = PrivacyDialog(this@WebViewActivity)
        mLocationService = (application as ByhApp).locationClient

        startTime = System.currentTimeMillis()
        initWebView()
        initView()
        fullScreen(this@WebViewActivity)
        EventBus.getDefault().register(this)

    }

    // 初始化WebView
    private fun initWebView() {
        // Permissions are requested at start only when the privacy dialog does not need to be
        // shown.
        if (!Utils_Privacy.isNeedShowPrivacyDialog(this@WebViewActivity)) {
            PermissionsManager(this).getPermissions()
        }
        myWebView = this.findViewById(R.id.webview)
        val settings = myWebView?.settings
        settings?.setSupportZoom(false)
        settings?.defaultTextEncodingName = "utf-8"// 设置编码
        settings?.allowContentAccess = true// 设置可以访问文件
        settings?.javaScriptEnabled = true// 设置支持js
        settings?.domStorageEnabled = true
        settings?.allowFileAccess = true// 文件访问
        settings?.databaseEnabled = true// 数据库
        settings?.javaScriptCanOpenWindowsAutomatically = true// js可以弹出窗口
        settings?.allowFileAccessFromFileURLs = true
        settings?.allowUniversalAccessFromFileURLs = true
        settings?.setGeolocationEnabled(true)//定位
        settings?.useWideViewPort = true
        settings?.loadWithOverviewMode = true
        settings?.loadsImagesAutomatically = true
        // Both clients are attached before initView starts any load, so the first page already
        // goes through them.
        myWebView?.webViewClient = InitWebViewClient(this)
        myWebView?.webChromeClient = webChromeClient
        mLocationService.enableAssistanLocation(myWebView)
        // regToWx must run before WXShare is built below, because WXShare keeps the WX_API value
        // it is given. If it were built earlier it would hold null, and its sendReq calls would do
        // nothing.
        regToWx()

        // Each bridge is exposed to page scripts under the name given as the second argument, such
        // as window.XrmDeviceInfo. The fields let the permission callbacks, onActivityResult and
        // onDestroy reach the same objects.
        brigeXrmDeviceInfo = XrmDeviceInfo(this@WebViewActivity)
        myWebView?.addJavascriptInterface(brigeXrmDeviceInfo, "XrmDeviceInfo")

        brigeXrmDeviceGeo = XrmGeoLocation(this@WebViewActivity)
        myWebView?.addJavascriptInterface(brigeXrmDeviceGeo, "XrmDeviceGeo")

        brigeXrmDeviceLocation = XrmDeviceLocation(this@WebViewActivity)
        myWebView?.addJavascriptInterface(brigeXrmDeviceLocation, "XrmDeviceLocation")

        // The !! throws if the layout has no webview view, because this bridge and XrmStatusBar
        // need a non-null WebView.
        brigeXrmImageData = XrmImageData(this@WebViewActivity, myWebView!!)
        myWebView?.addJavascriptInterface(brigeXrmImageData, "XrmImageData")

        brigeXrmStatusBar = XrmStatusBar(this, myWebView!!)
        myWebView?.addJavascriptInterface(brigeXrmStatusBar, "XrmStatusBar")

        brigeWxShare = WXShare(this, WX_API)
        myWebView?.addJavascriptInterface(brigeWxShare, "WXShare")

        brigeOpenWeb = OpenWeb(this)
        myWebView?.addJavascriptInterface(brigeOpenWeb, "openWeb")

        brigeAttachment = BrigeAttachment(this)
        myWebView?.addJavascriptInterface(brigeAttachment, "attachment")

        brigeAppInfo = BrigeAppInfo(this)
        myWebView?.addJavascriptInterface(brigeAppInfo, BrigeAppInfo.BRIGE_NAME)
    }

    /**
     * Sends a synthetic tap as a down event followed by an up event at the same point, with times
     * taken from uptimeMillis. The down event is stamped start+100, and the up event start+1100
     * with a down time of start+1000. For example, PageFinishedRunnable taps (540, 960) on a 1080
     * by 1920 view.
     */
    internal fun simulateTouchEvent(view: View, x: Float, y: Float) {
        val startTime = SystemClock.uptimeMillis()
        val downEvent = MotionEvent.obtain(
            startTime,
            startTime + 100,
            MotionEvent.ACTION_DOWN,
            x,
            y,
            0
        )
        view.dispatchTouchEvent(downEvent)

        val upEvent = MotionEvent.obtain(
            startTime + 1000,
            startTime + 1100,
            MotionEvent.ACTION_UP,
            x,
            y,
            0
        )
        view.dispatchTouchEvent(upEvent)
    }

    // 加载URL
    private fun initView() {
        // KEY_DEBUG turns on remote debugging of web contents, clears the cache and switches
        // caching off. Without it, the default cache mode is used.
        val isDebug = intent.getBooleanExtra(KEY_DEBUG, false)
        var webUrl = intent.getStringExtra(KEY_URL)
        subPath = intent.getStringExtra(KEY_SUB_PATH)
        val webSettings = myWebView?.settings
        if (isDebug) {
            WebView.setWebContentsDebuggingEnabled(true)

            myWebView?.clearCache(true)
            webSettings?.cacheMode = WebSettings.LOAD_NO_CACHE
        } else {
            webSettings?.cacheMode = WebSettings.LOAD_DEFAULT
        }

        // The URL is chosen in this order: the intent's KEY_URL, then the web URL stored by
        // AppUtils, then the login route under DEBUG_URL.
        if (webUrl == null) webUrl = AppUtils.getBaseWebUrl(this)
        if (webUrl == null) webUrl = "$DEBUG_URL/debug/#/login"
        Log.d("lcw", "subPath=$subPath")
        // After onNewIntent, the open page is only routed to the new subPath and nothing is
        // reloaded. On creation the URL is loaded, and routing waits for onPageFinished.
        if (from == NEWINTENT){
            directToMessage(subPath)
        }else{
            myWebView?.loadUrl(webUrl)
        }
    }

    /**
     * setIntent swaps in the new intent, so initView reads its extras and onPageStarted reads its
     * data URI.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d("lcw", "onNewIntent=")
        setIntent(intent)
        from = NEWINTENT
       initView()
    }

    /**
     * This is a property initializer, so the client exists before onCreate calls initWebView.
     */
    private val webChromeClient: WebChromeClient = AppWebChromeClient(this)


    /**
     * Tells the page that an image or avatar request ended without a result.
     */
    private fun callImageCancel() {
        callJs("window.onAppImageCanceled()", null)
    }

    /**
     * evaluateJavascript must run on the web view's thread, but bridge methods run on a background
     * thread, so the script is posted with runOnUiThread. The optional callback receives the
     * script's result as JSON text.
     */
    fun callJs(jsScript: String, resultCallback: ValueCallback<String>?) {
        runOnUiThread(object : Runnable {


            override fun run() {
                myWebView?.evaluateJavascript(jsScript, resultCallback)
            }
        })
    }

    /**
     * Removes both location listeners and stops the shared location service before unregistering
     * the WeChat receiver. The bridge fields are lateinit, so this relies on initWebView having
     * run.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        mLocationService.unregisterListener(brigeXrmDeviceLocation.mLocationListener)
        mLocationService.unregisterListener(brigeXrmDeviceGeo.mGeoLocationListener)

        mLocationService.stop()
        unregisterReceiver(weChatReciver)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The five permission codes arrive here when the user returns from the settings screen
        // opened by goAppSetting. The permission is checked again, and then either the action
        // resumes or the page is told about the denial.
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                brigeXrmDeviceLocation.startLoaction()
            } else {
                onPermissonDeniedCallToJS(requestCode)
            }
        } else if (requestCode == GEO_LOCATION_PERMISSION_REQUEST) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                brigeXrmDeviceGeo.startGeoLocation()
            } else {
                onPermissonDeniedCallToJS(requestCode)
            }
        } else if (requestCode == CAMERA_PERMISSION_REQUEST_TAKE_PHOTO) {//拍照许可
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                brigeXrmImageData.starTakePic()
            } else {
                onPermissonDeniedCallToJS(requestCode)
            }
        } else if (requestCode == CAMERA_PERMISSION_REQUEST_CHOICE_IMAGE) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                brigeXrmImageData.startChoicePic()
            } else {
                onPermissonDeniedCallToJS(requestCode)
            }
        } else if (requestCode == CAMERA_PERMISSION_REQUEST_AVATAR) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                brigeXrmImageData.startChoiceAvatar()
            } else {
                onPermissonDeniedCallToJS(requestCode)
            }
        } else if (requestCode == CAMERA_AVATAR) {
            // For a camera result, the file written by CameraUtils goes to the crop step. From
            // Android N a FileProvider content URI is built, because file URIs cannot be passed to
            // other apps there.
            if (resultCode == Activity.RESULT_OK) {
                val photoURI = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        this,
                        "cn.com.garrolix.byh.fileprovider",
                        CameraUtils.getmCameraFile(this)
                    )
                } else {
                    Uri.fromFile(CameraUtils.getmCameraFile(this))
                }
                CameraUtils.startPhotoZoom(photoURI, CAMERA_AVATAR_ZOOM, this, 1)
            } else {
                callImageCancel()
            }
        } else if (requestCode == CAMERA_AVATAR_CHOOSE) {
            if (resultCode == Activity.RESULT_OK) {
                // Uses the picked item's URI, or the camera file when the result carries no data.
                var photoURI = data?.data ?: CameraUtils.getFileUri(this, CameraUtils.getmCameraFile(this))
                CameraUtils.startPhotoZoom(photoURI, CAMERA_AVATAR_ZOOM, this, 2)
            } else {
                callImageCancel()
            }
        } else if (requestCode == CAMERA_AVATAR_ZOOM) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the cropped image from the result URI or the crop file and encodes it as
                // base64. It is sent to window.onAvatarChoosed as Avatar JSON, and then
                // CameraUtils.delFile runs.
                var photoURI: Uri = data?.data ?: CameraUtils.getFileUri(this, CameraUtils.getmCropFile(this))
                val bitmap = BitmapFactory.decodeStream(this.contentResolver.openInputStream(photoURI))
                var base64 = ImageUtils.toBase64(bitmap)
                val avatar = Avatar(base64)
                myWebView?.evaluateJavascript("window.onAvatarChoosed(${JsonUtils.toJSONString(avatar)})", null)
                CameraUtils.delFile(this)
            } else {
                callImageCancel()
            }
        } else {
            // Any other code, such as a picker result, lands here. A cancel after a picker was
            // opened calls onAppImageCanceled, and the flag is cleared whatever the result.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (ENTERED_IMAGE_PICKER) {
                    callImageCancel()
                }
            }
            if (ENTERED_IMAGE_PICKER) {
                ENTERED_IMAGE_PICKER = false
            }
        }
    }

    /**
     * EasyPermissions turns the grant result into a call to onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    // path 为 JSON 字符串，路由地址取自其中的 "subPath"
    internal fun directToMessage(path: String?) {
        if (path != null) {
            // If path is not valid JSON, JSONObject throws. A missing or empty subPath key gives
            // an empty string and nothing is routed.
            val jsonObject = JSONObject(path)
            val value = jsonObject.optString("subPath")
            if (!TextUtils.isEmpty(value)) {
                pushRouterView(value)
            }
        }
    }

    private fun pushRouterView(path: String) {
        Log.d("lcw", "pushRouterView=" + path)
        // quote turns the route into an escaped JS string literal, so quotes inside it cannot end
        // the argument.
        callJs("window.pushRouterView(" + JSONObject.quote(path) + ")", null)
    }

    /***********************************************登录事件处理**********************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun weChatLoginReslt(wxLoginEvent: WxLoginEvent) {
        // EventBus delivers this on the main thread. A failed login is passed as an empty object,
        // so wechatLoginState always gets an argument.
        if (wxLoginEvent.rslt) {
            brigeWxShare.callBackJsForWxLogin(wxLoginEvent.data)
        } else {
            brigeWxShare.callBackJsForWxLogin("{}")
        }
    }

    /**
     * The back key's up event is passed to the page as window.dispatchKeyEvent(4, 1) and consumed,
     * so the page's answer decides what happens. Empty text, or anything other than true, runs
     * onBackPressed. For example, a page with no handler returns the text null, which toBoolean
     * reads as false.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            callJs(
                "window.dispatchKeyEvent(" + event.keyCode + "," + event.action + ")",
                object : ValueCallback<String> {
                    override fun onReceiveValue(s: String) {
                       Log.d("lcw", "dispatchKeyEvent recived=$s")
                        if (s.isBlank() || !s.toBoolean()) {
                            onBackPressed()
                        }
                    }
                }
            )

            return true
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Web history is walked back first. The double-press exit rule applies only when the web view
     * cannot go back.
     */
    override fun onBackPressed() {
        if (myWebView?.canGoBack() == true) {
            myWebView?.goBack()
        } else {
            onBackDoublePressed()
        }
    }


    private fun onBackDoublePressed() {

        // The activity exits only if the last prompt was at most 2000 ms ago. For example, with a
        // prompt at 10,000 ms, a press at 11,500 gives 1,500 and finishes the activity. A press at
        // 12,500 gives 2,500, so it prompts again and restarts the window.
        if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
            currentBackPressedTime = System.currentTimeMillis()
            ToastUtils.shortToast(this, "再按一次返回键退出程序")
            return
        }
        this.finish()
    }

    /**
     * Guards setInitInfoToH5 so the base URL is sent only once per activity instance.
     */
    private var initialized = false
    internal fun setInitInfoToH5(url: String?) {
        if (!initialized) {
            initialized = true
            var baseUrl = DEBUG_URL
            // The base URL is the finished page's scheme and authority when its scheme starts with
            // http. Otherwise, or when url is null, DEBUG_URL is used. For example, an https page
            // on host h at port 8080 gives https, then ://, then h:8080, and the path and fragment
            // are dropped.
            val uri = Uri.parse(url ?: DEBUG_URL)
            if (uri.scheme?.startsWith("http") == true) {
                baseUrl = uri.scheme + "://" + uri.authority
            }

            myWebView?.evaluateJavascript("window.rt.setBaseURL('$baseUrl')", null)
        }
    }

    /**
     * Resumes the action that asked for the permission granted under this request code; other
     * codes are ignored.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            brigeXrmDeviceLocation.startLoaction()
        } else if (requestCode == GEO_LOCATION_PERMISSION_REQUEST) {
            brigeXrmDeviceGeo.startGeoLocation()
        } else if (requestCode == CAMERA_PERMISSION_REQUEST_CHOICE_IMAGE) {
            brigeXrmImageData.startChoicePic()
        } else if (requestCode == CAMERA_PERMISSION_REQUEST_TAKE_PHOTO) {
            brigeXrmImageData.starTakePic()
        } else if (requestCode == CAMERA_PERMISSION_REQUEST_AVATAR) {
            brigeXrmImageData.startChoiceAvatar()
        }
    }

    /**
     * When a permission was permanently denied, the rationale is chosen by request code: location,
     * camera or storage. If there is no rationale, or goAppSetting declines, the page is told at
     * once. Otherwise the answer waits for the return from settings in onActivityResult.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            var rationaleResId = -1
            if (requestCode == LOCATION_PERMISSION_REQUEST || requestCode == GEO_LOCATION_PERMISSION_REQUEST) {
                rationaleResId = R.string.locationPermission
            } else if (requestCode == CAMERA_PERMISSION_REQUEST_TAKE_PHOTO || requestCode == CAMERA_PERMISSION_REQUEST_AVATAR) {
                rationaleResId = R.string.cameraPermission
            } else if (requestCode == CAMERA_PERMISSION_REQUEST_CHOICE_IMAGE) {
                rationaleResId = R.string.storePermission
            }
            if (rationaleResId != -1) {
                if (!goAppSetting(requestCode, rationaleResId)) {
                    onPermissonDeniedCallToJS(requestCode)
                }
            } else {
                onPermissonDeniedCallToJS(requestCode)
            }
        } else {
            onPermissonDeniedCallToJS(requestCode)
        }
    }

    /**
     * A location denial reaches the page as a DeviceLocation whose error is permissionDenied, sent
     * through the bridge that asked. Any of the three image codes ends in onAppImageCanceled.
     * Other codes do nothing.
     */
    fun onPermissonDeniedCallToJS(requestCode: Int) {
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            val location = DeviceLocation()
            location.error = "permissionDenied"
            brigeXrmDeviceLocation.callLocationRslt(location)
        } else if (requestCode == GEO_LOCATION_PERMISSION_REQUEST) {
            val location = DeviceLocation()
            location.error = "permissionDenied"
            brigeXrmDeviceGeo.callGeoLocationRslt(location)
        } else if (requestCode == CAMERA_PERMISSION_REQUEST_TAKE_PHOTO || requestCode == CAMERA_PERMISSION_REQUEST_CHOICE_IMAGE || requestCode == CAMERA_PERMISSION_REQUEST_AVATAR) {
            callImageCancel()
        }
    }

    /**
     * Shows the settings dialog and returns true only when more than 30,000 ms have passed since
     * onCreate. For example, a permanent denial 12 s after start returns false. At 45 s the dialog
     * opens, and its request code later returns to onActivityResult.
     */
    private fun goAppSetting(requestCode: Int, rationaleResId: Int): Boolean {
        if (System.currentTimeMillis() - startTime > 30000) {
            AppSettingsDialog.Builder(this)
                .setTitle(R.string.permissionRequest)
                .setRationale(
                    getString(
                        R.string.openPermsOnSettingScreen,
                        AppUtils.getAppName(this),
                        getString(rationaleResId)
                    )
                )
                .setRequestCode(requestCode)
                .build()
                .show()
            return true
        } else {
            return false
        }
    }

    /**
     * Posted to the UI thread because the location bridges call this from background threads.
     */
    private fun showOpenGPSServiceDialog(onDismissListener: DialogInterface.OnDismissListener) {
        runOnUiThread(OpenGpsDialogRunnable(this, onDismissListener))
    }

    /**
     * Lets page scripts read and write stored URLs and user data through AppUtils. Getters return
     * an empty string in place of null, so scripts always get a string. The user and tenant
     * setters store null as an empty string, while setBaseUrl and setWebUrl pass null on.
     */
    class XrmDeviceInfo(private val myContext: Context) {

        @JavascriptInterface
        fun setBaseUrl(url: String?) {
            AppUtils.setBaseServerUrl(myContext, url)
        }

        @JavascriptInterface
        fun getBaseUrl(): String {
            return AppUtils.getBaseServerUrl(myContext) ?: ""
        }

        @JavascriptInterface
        fun setWebUrl(url: String?) {
            AppUtils.setBaseWebUrl(myContext, url)
        }

        @JavascriptInterface
        fun getWebUrl(): String {
            return AppUtils.getBaseWebUrl(myContext) ?: ""
        }

        @JavascriptInterface
        fun getUserCode(): String {
            return AppUtils.getUserCode(myContext) ?: ""
        }

        @JavascriptInterface
        fun setUserCode(code: String?) {
            AppUtils.setUserCode(myContext, code ?: "")
        }

        @JavascriptInterface
        fun getUserToken(): String {
            return AppUtils.getUserToken(myContext) ?: ""
        }

        @JavascriptInterface
        fun setUserToken(token: String?) {
            AppUtils.setUserToken(myContext, token ?: "")
        }

        @JavascriptInterface
        fun getUserAuth(): String {
            return AppUtils.getUserAuth(myContext) ?: ""
        }

        @JavascriptInterface
        fun setUserAuth(token: String?) {
            AppUtils.setUserAuth(myContext, token ?: "")
        }

        @JavascriptInterface
        fun getUserInfo(): String {
            return AppUtils.getUserInfo(myContext) ?: ""
        }

        @JavascriptInterface
        fun setUserInfo(info: String?) {
            AppUtils.setUserInfo(myContext, info ?: "")
        }

        @JavascriptInterface
        fun getTenantCode(): String {
            return AppUtils.getTenantCode(myContext) ?: ""
        }

        @JavascriptInterface
        fun setTenantCode(tenantCode: String?) {
            AppUtils.setTenantCode(myContext, tenantCode ?: "")
        }

        @JavascriptInterface
        fun isDebug(): Boolean {
            // Always returns false, whatever KEY_DEBUG was.
            return false
        }
    }

    /**
     * Gives page scripts a blocking location call: geoLocation holds the calling thread until a
     * result arrives or 10 s pass. Fixes, errors and denials all end in callGeoLocationRslt, which
     * stores the location and wakes the waiter.
     */
    class XrmGeoLocation(private val context: WebViewActivity) {

        /**
         * The latest location from callGeoLocationRslt; it is null before a result, after an error
         * and on timeout.
         */
        private var location: Location? = null
        private val synObj = Object()

        @JavascriptInterface
        fun geoLocation(): String {
            Log.d("geoLocation in")
            var result = ""

            // The locate thread starts while this monitor is held. callGeoLocationRslt therefore
            // cannot notify until wait has released the monitor, so a result cannot be signalled
            // before the wait begins.
            synchronized(synObj) {
                location = null

                if (EasyPermissions.hasPermissions(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    // startGeoLocation runs on its own thread, so the wait below can start while
                    // it works.
                    Thread(object : Runnable {
                        override fun run() {
                            startGeoLocation()
                        }
                    }).start()
                } else {
                    // Without the permission, the system dialog is requested under
                    // GEO_LOCATION_PERMISSION_REQUEST. A grant calls startGeoLocation from
                    // onPermissionsGranted, which counts only if it arrives within the wait.
                    EasyPermissions.requestPermissions(
                        context,
                        "请授予APP定位权限，否则无法获取您的位置",
                        GEO_LOCATION_PERMISSION_REQUEST,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                }

                // Wakes on notifyAll or after 10,000 ms. For example, with showDialog false and
                // location services off, requestLocation reports noService at once. location stays
                // null, and an empty string is returned without waiting the full 10 s.
                synObj.wait(10000)

                if (location != null) {
                    // The JSON text is lowercased as a whole, keys and string values alike. An
                    // empty result means no location.
                    result = JsonUtils.toJSONString(location).toLowerCase()
                }
            }

            Log.d("geoLocation end result= $result")
            return result
        }

        /**
         * coordType is not used; this makes the same call as geoLocation.
         */
        @JavascriptInterface
        fun getGeoLocation(coordType: String?): String {
            return geoLocation()
        }

        /**
         * If the service's showDialog is set and location services are off, the dialog is shown
         * first and requestLocation runs when it is dismissed. Otherwise requestLocation runs at
         * once.
         */
        fun startGeoLocation() {
            if (context.mLocationService.showDialog && !LocationUtils.isLocServiceEnable(context)) {
                context.showOpenGPSServiceDialog(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(di: DialogInterface) {
                        requestLocation()
                    }
                })
            } else {
                requestLocation()
            }
        }

        /**
         * Registers the listener, starts the service if it is not started, and asks for one
         * location. A return code other than 0 or 1, or location services being off, becomes an
         * immediate error result that releases the waiter.
         */
        private fun requestLocation() {
            if (LocationUtils.isLocServiceEnable(context)) {
                context.mLocationService.registerListener(mGeoLocationListener)

                if (!context.mLocationService.isStart) {
                    context.mLocationService.start()
                }
                val retCode = context.mLocationService.requestLocation()
                if (retCode != 0 && retCode != 1) {
                    val deviceLocation = DeviceLocation()
                    deviceLocation.devicelocation = null
                    deviceLocation.error = "location failed code=$retCode"
                    callGeoLocationRslt(deviceLocation)
                }
            } else {
                val deviceLocation = DeviceLocation()
                deviceLocation.devicelocation = null
                deviceLocation.error = "noService"
                callGeoLocationRslt(deviceLocation)
            }
        }

        /**
         * A fix and a diagnostic message both end in callGeoLocationRslt. A diagnostic carries a
         * null location, so geoLocation returns an empty string for it.
         */
        val mGeoLocationListener = object : BDAbstractLocationListener() {
            override fun onReceiveLocation(bdLocation: BDLocation?) {
                val loc = LocationUtils.castBDLocation(bdLocation)
                val deviceLocation = DeviceLocation()
                deviceLocation.devicelocation = loc
                deviceLocation.error = ""
                callGeoLocationRslt(deviceLocation)
            }

            override fun onLocDiagnosticMessage(
                locType: Int,
                diagnosticType: Int,
                diagnosticMessage: String?
            ) {
                super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage)
                val error = LocationUtils.getErrorInfo(locType, diagnosticType, diagnosticMessage)
                val deviceLocation = DeviceLocation()
                deviceLocation.devicelocation = null
                deviceLocation.error = error
                callGeoLocationRslt(deviceLocation)
            }
        }

        /**
         * Only devicelocation is kept; the error text is not passed on.
         */
        fun callGeoLocationRslt(deviceLocation: DeviceLocation) {
            location = deviceLocation.devicelocation

            synchronized(synObj) {
                synObj.notifyAll()
            }
        }
    }

    /**
     * Provides location to page scripts without blocking: getDeviceLocation returns at once. The
     * result, success or error, later reaches window.onGetDeviceLocation as DeviceLocation JSON
     * that includes its error field.
     */
    class XrmDeviceLocation(private val myContext: WebViewActivity) {

        /**
         * With the permission, the request starts at once on the calling thread. Otherwise the
         * answer comes after the permission dialog, through onPermissionsGranted or
         * onPermissonDeniedCallToJS.
         */
        @JavascriptInterface
        fun getDeviceLocation() {
            Log.d("getDeviceLocation in")

            if (EasyPermissions.hasPermissions(
                    myContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                startLoaction()
            } else {
                EasyPermissions.requestPermissions(
                    myContext,
                    "请授予APP定位权限，否则无法获取您的位置",
                    LOCATION_PERMISSION_REQUEST,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            }
        }

        /**
         * Follows the same dialog rule as XrmGeoLocation.startGeoLocation. It is also called after
         * a grant and on return from settings.
         */
        fun startLoaction() {
            if (myContext.mLocationService.showDialog && !LocationUtils.isLocServiceEnable(myContext)) {
                myContext.showOpenGPSServiceDialog(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(di: DialogInterface) {
                        requestLocation()
                    }
                })
            } else {
                requestLocation()
            }
        }

        private fun requestLocation() {
            if (LocationUtils.isLocServiceEnable(myContext)) {
                myContext.mLocationService.registerListener(mLocationListener)

                if (!myContext.mLocationService.isStart) {
                    myContext.mLocationService.start()
                }
                var retCode = myContext.mLocationService.requestLocation()
                Log.d("deviceLocation code = $retCode ")
                // A code other than 0 or 1 is sent as a failure text; for example, 6 gives
                // "location failed code=6".
                if (retCode != 0 && retCode != 1) {
                    val deviceLocation = DeviceLocation()
                    deviceLocation.devicelocation = null
                    deviceLocation.error = "location failed code=$retCode"
                    callLocationRslt(deviceLocation)
                }
            } else {
                val deviceLocation = DeviceLocation()
                deviceLocation.devicelocation = null
                deviceLocation.error = "noService"
                callLocationRslt(deviceLocation)
            }
        }

        /**
         * A fix is sent with an empty error. A diagnostic is sent with a null location and the
         * text from getErrorInfo.
         */
        val mLocationListener = object : BDAbstractLocationListener() {
            override fun onReceiveLocation(bdLocation: BDLocation?) {
                val loc = LocationUtils.castBDLocation(bdLocation)

                if(bdLocation != null) {
                    Log.d("BD onReceiveLocation=" + bdLocation.address)
                } else{
                    Log.d("BD onReceiveLocation=null")
                }
                val deviceLocation = DeviceLocation()
                deviceLocation.devicelocation = loc
                deviceLocation.error = ""
                callLocationRslt(deviceLocation)
            }

            override fun onLocDiagnosticMessage(
                locType: Int,
                diagnosticType: Int,
                diagnosticMessage: String?
            ) {
                super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage)
                val error = LocationUtils.getErrorInfo(locType, diagnosticType, diagnosticMessage)
                Log.d("BD diagnosticMessage=$diagnosticMessage")
                val deviceLocation = DeviceLocation()
                deviceLocation.devicelocation = null
                deviceLocation.error = error
                callLocationRslt(deviceLocation)
            }
        }

        /**
         * callJs posts to the UI thread, so this may be called from any thread.
         */
        fun callLocationRslt(deviceLocation: DeviceLocation) {
            Log.d("getDeviceLocation end->" + JsonUtils.toJSONString(deviceLocation))
            myContext.callJs("window.onGetDeviceLocation(" + JsonUtils.toJSONString(deviceLocation) + ")", null)
        }
    }

    /**
     * Provides photo and avatar features to page scripts. Each entry point checks its permission;
     * without it EasyPermissions asks, and the activity resumes the same start method on a grant.
     * Picked photos return through handleImageCallBack as localId: IDs, which uploadPhoto later
     * resolves to files.
     */
    class XrmImageData(internal val myContext: Activity, private val myWebView: WebView) {
        /**
         * Stored by choosePhoto and read by startChoicePic, which may run later from a permission
         * callback.
         */
        private var picChoiceCounter = 1

        @JavascriptInterface
        fun takePhoto() {
            if (EasyPermissions.hasPermissions(myContext, Manifest.permission.CAMERA)) {
                starTakePic()
            } else {
                EasyPermissions.requestPermissions(myContext, "请授予APP拍照权限，否则无法使用相机", CAMERA_PERMISSION_REQUEST_TAKE_PHOTO, Manifest.permission.CAMERA)
            }
        }

        /**
         * Both forms of takeVuePhoto ignore their arguments and act as takePhoto.
         */
        @JavascriptInterface
        fun takeVuePhoto() {
            takePhoto()
        }

        @JavascriptInterface
        fun takeVuePhoto(cameraType: String?, cameraDirection: Int?) {
            takePhoto()
        }

        @JavascriptInterface
        fun chooseVuePhoto() {
            choosePhoto(1)
        }

        /**
         * count arrives as text; non-numeric text makes toInt throw NumberFormatException.
         */
        @JavascriptInterface
        fun chooseVuePhoto(count: String) {
            choosePhoto(count.toInt())
        }

        /**
         * The count is stored before the permission check, so a start after a later grant still
         * uses it.
         */
        @JavascriptInterface
        fun choosePhoto(count: Int) {
            picChoiceCounter = count
            if (EasyPermissions.hasPermissions(myContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                startChoicePic()
            } else {
                EasyPermissions.requestPermissions(myContext, "请授予APP存储权限，否则无法获取您的相册", CAMERA_PERMISSION_REQUEST_CHOICE_IMAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }


        /**
         * Builds a multipart form with fileData under data and one file part per image. It posts
         * the form synchronously on the calling bridge thread. The page gets onImageUploaded
         * afterwards, or onImageUploadedError with the exception message if the try block throws.
         */
        @JavascriptInterface
        fun uploadPhoto(images: String, fileData: String, uploadUrl: String?) {
            val imagesIds = com.alibaba.fastjson.JSONObject.parseArray(images)
            var builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            val MEDIA_TYPE = MediaType.parse("multipart/form-data")
            builder.addFormDataPart("data", fileData)

            // Only IDs starting with localId: are sent. An ID with no file, or whose image gives
            // no bytes, is skipped.
            for (imgId in imagesIds) {
                var imageId = imgId.toString()
                if (imageId.startsWith("localId:")) {
                    val file = FileUtils.getFileById(imageId.replace("localId:", ""), myContext)
                    if (file != null) {
                        // The bytes returned by scaleAndCompress with 1024, 1024 and 100 are
                        // uploaded, not the original file.
                        val bitmap = ImageCompressUtil.scaleAndCompress(file.path, 1024, 1024, 100)
                        if (bitmap != null) {
                            val fileBody = RequestBody.create(MEDIA_TYPE, bitmap)
                            builder.addFormDataPart("file", file.name, fileBody)
                        }

                    }
                }
            }

            var url: String? = ""
            try {
                // An empty or null uploadUrl falls back to the stored server URL plus
                // MultiplyFileUploadHandler.ashx, with the tenant code as the query.
                url = if (StringUtils.isNullOrEmpty(uploadUrl))
                    AppUtils.getBaseServerUrl(myContext) + "MultiplyFileUploadHandler.ashx?tenantcode=" + AppUtils.getTenantCode(myContext)
                else uploadUrl

                if (url != null) {
                    RestClient().postFileSync(url, builder.build())
                }

                // Returns to the UI thread for evaluateJavascript. Success is reported once the
                // post returns without throwing.
                myContext.runOnUiThread(object : Runnable {
                    override fun run() {
                        myWebView.evaluateJavascript("window.onImageUploaded()", null)
                    }
                })
            } catch (ex: Exception) {
                myContext.runOnUiThread(object : Runnable {
                    override fun run() {
                        myWebView.evaluateJavascript("window.onImageUploadedError(${JSONObject.quote(ex.message)})", null)
                    }
                })
            }
        }

        /**
         * Asks for the camera permission under the avatar code before showing the
         * camera-or-gallery dialog.
         */
        @JavascriptInterface
        fun getAvatar() {

            if (EasyPermissions.hasPermissions(myContext, Manifest.permission.CAMERA)) {
                startChoiceAvatar()
            } else {
                EasyPermissions.requestPermissions(myContext, "请授予APP拍照权限，否则无法获取您的相册", CAMERA_PERMISSION_REQUEST_AVATAR, Manifest.permission.CAMERA)
            }
        }

        /**
         * Downloads the URL synchronously into the download file, then passes that file to
         * ImageUtils.saveFileToLocal. An empty URL or a null download does nothing, and write
         * errors are printed and dropped.
         */
        @JavascriptInterface
        fun setImageToLocal(url: String?) {
            if (StringUtils.isNullOrEmpty(url)) return
            val bytes = if (url != null) RestClient().getByteSync(url) else null
            if (bytes != null) {
                try {
                    val file = FileUtils.getmDownloadFile(myContext)
                    val outputStream = FileOutputStream(file)
                    outputStream.write(bytes, 0, bytes.size)
                    outputStream.close()
                    ImageUtils.saveFileToLocal(file, myContext)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Copies each picked photo into app storage under a fresh UUID and sends the IDs to the
         * page. One photo is sent as a single string and several as an array; for example, two
         * photos give ["localId:u1","localId:u2"]. No photos sends nothing, not even a cancel.
         */
        internal fun handleImageCallBack(photos: ArrayList<Photo>?) {
            val selectedImageStringList = photos?.map { it.path }
            val fileIds = ArrayList<String>()

            selectedImageStringList?.forEach {
                val fileId = UUID.randomUUID().toString()
                fileIds.add("localId:" + fileId)
                FileUtils.copyPicToLocal(it, fileId, myContext)
            }
            try {
                if(fileIds.isEmpty()) return
                myContext.runOnUiThread(
                    object : Runnable {
                        override fun run() {
                            myWebView.evaluateJavascript(
                                "window.onAppImageTaked(" +
                                        JsonUtils.toJSONString(if (fileIds.size > 1) fileIds else fileIds[0]) +
                                        ")", null
                            )
                        }
                    })
            }catch (e: Exception){
                Log.d ("","")
            }
        }

        /**
         * The activity also calls these start methods after a grant. Each posts its runnable to
         * the UI thread.
         */
        fun starTakePic() {
            try { myContext.runOnUiThread(TakePicRunnable(this)) }
            catch (e : Exception) { Log.d("","") }
        }

        fun startChoicePic() {
            // Clamps the count to the range 1 to 9: 0 becomes 1, 12 becomes 9, and 4 stays 4.
            val count = if (picChoiceCounter > 9) 9 else if (picChoiceCounter < 1) 1 else picChoiceCounter
            try { myContext.runOnUiThread(PicChoiceRunnable(this, myContext, count)) }
            catch (e : Exception) { Log.d("","") }
        }

        fun startChoiceAvatar() {
            try { myContext.runOnUiThread(AvatarChoiceRunnable(this)) }
            catch (e : Exception) { Log.d("","") }
        }
    }

    /**
     * Status bar helpers for page scripts; setStatusBar repeats the full-screen setup that
     * onCreate runs.
     */
    class XrmStatusBar(private val myContext: WebViewActivity, private val myWebView: WebView) {

        @JavascriptInterface
        fun setStatusBar() {
            fullScreen(myContext)
        }

        /**
         * Looks up the system status_bar_height dimension and returns it in pixels, or 0 when the
         * resource is not found.
         */
        @JavascriptInterface
        fun getStatusBarHeight(): Int {
            val res = myContext.resources
            val resourceId = res.getIdentifier(
                "status_bar_height",
                "dimen",
                "android"
            )
            val height = if (resourceId > 0)
                res.getDimensionPixelOffset(resourceId)
            else
                0
            return height
        }
    }

    /**
     * Opens the URL in another app through a browsable VIEW intent. If nothing can start it, the
     * exception is printed and the page gets no answer.
     */
    class OpenWeb(private val myContext: WebViewActivity) {
        @JavascriptInterface
        fun openWebByUrl(url: String?) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                val content_url = Uri.parse(url)
                intent.data = content_url
                myContext.startActivity(intent)
            } catch (e: Exception) {
                println("未发现系统自带浏览器!!")
            }

        }
    }

    /**
     * Handles WeChat sharing and login for page scripts. WX_API is the value given at
     * construction; when it is null, requests go nowhere through the safe call. Empty input
     * returns without sending anything.
     */
    class WXShare(private val myContext: WebViewActivity, private val WX_API: IWXAPI?) {

        /**
         * The thumbnail comes from the launcher icon when none is given or its download fails.
         * Otherwise it is built from the file at getmDownloadFile's path with 64, 64 and 32. A
         * blank title or description gets a fixed default.
         */
        @JavascriptInterface
        fun ShareUrl(url: String?, title: String?, description: String?, thumbnail: String?, mTargetScene: String?) {
            if (StringUtils.isNullOrEmpty(url)) {
                return
            }

            var webpage = WXWebpageObject()
            webpage.webpageUrl = url
            val msg = WXMediaMessage(webpage)
            msg.title = if (StringUtils.isNullOrEmpty(title)) "乳腺癌病友会 " else title
            msg.description = if (StringUtils.isNullOrEmpty(description)) "来自乳腺癌病友会分享的精品好文 " else description
            val thumb = if (StringUtils.isNullOrEmpty(thumbnail)) {
                val bmp = BitmapFactory.decodeResource(myContext.resources, R.mipmap.ic_launcher)
                ImageCompressUtil.compressByQuality(bmp, 32)
            } else {
                val bytes = FileUtils.getRemoteImage(thumbnail!!, myContext)
                if (bytes != null) {
                    ImageCompressUtil.scaleAndCompress(
                        FileUtils.getmDownloadFile(myContext).path,
                        64,
                        64,
                        32
                    )
                } else {
                    val bmp = BitmapFactory.decodeResource(myContext.resources, R.mipmap.ic_launcher)
                    ImageCompressUtil.compressByQuality(bmp, 32)
                }
            }
            msg.thumbData = thumb
            val req = SendMessageToWX.Req()
            req.transaction = buildAction("web")
            req.message = msg
            req.scene = getScene(mTargetScene)

            WX_API?.sendReq(req)
        }

        @JavascriptInterface
        fun ShareText(text: String?, mTargetScene: String?) {
            if (StringUtils.isNullOrEmpty(text)) {
                return
            }

            val textObj = WXTextObject()
            textObj.text = text
            val msg = WXMediaMessage(textObj)
            msg.description = text
            val req = SendMessageToWX.Req()
            req.transaction = buildAction("text")
            req.message = msg
            req.scene = getScene(mTargetScene)

            WX_API?.sendReq(req)
        }

        /**
         * Downloads the image on the calling thread; if that fails, a toast is shown and nothing
         * is sent. Otherwise the decoded bitmap goes through compressByQuality with 1024 * 10
         * before it is attached.
         */
        @JavascriptInterface
        fun ShareImage(image: String?, mTargetScene: String?) {
            if (StringUtils.isNullOrEmpty(image)) {
                return
            }
            val bytes = FileUtils.getRemoteImage(image!!, myContext)
            if (bytes == null) {
                ToastUtils.shortToast(myContext, "很抱歉，待分享图片下载失败啦")
                return
            }

            val mediaObject = WXImageObject()
            val compressedBytes = ImageCompressUtil.compressByQuality(BitmapFactory.decodeByteArray(bytes, 0, bytes.size), 1024 * 10)
            mediaObject.imageData = compressedBytes

            val msg = WXMediaMessage(mediaObject)
            val req = SendMessageToWX.Req()
            req.transaction = buildAction("image")
            req.message = msg
            req.scene = getScene(mTargetScene)

            WX_API?.sendReq(req)
        }

        /**
         * Sends an authorization request with userinfo scope from a new thread. The outcome
         * reaches the page through weChatLoginReslt and callBackJsForWxLogin.
         */
        @JavascriptInterface
        fun weChatLogin() {
            Thread(object : Runnable {
                override fun run() {
                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo"
                    req.state = "wechat_sdk_demo_test"
                    WX_API?.sendReq(req)
                }
            }).start()
        }

        /**
         * Maps the page's scene names to SDK constants; for example, WXSceneTimeline picks the
         * timeline. A null or unknown name gives WXSceneSession.
         */
        private fun getScene(targetScene: String?): Int {
            when (targetScene) {
                "WXSceneSession" -> return SendMessageToWX.Req.WXSceneSession
                "WXSceneTimeline" -> return SendMessageToWX.Req.WXSceneTimeline
                "WXSceneFavorite" -> return SendMessageToWX.Req.WXSceneFavorite
            }
            return SendMessageToWX.Req.WXSceneSession
        }

        /**
         * stringExtra is inserted as script text without quoting, so it must already be a JS value
         * such as a JSON object.
         */
        fun callBackJsForWxLogin(stringExtra: String?) {
            myContext.callJs("window.wechatLoginState($stringExtra)", null)
        }

        /**
         * The transaction tag is the kind followed by the current time in milliseconds, so
         * requests sent in different milliseconds get different tags.
         */
        private fun buildAction(flag: String): String {
            return flag + System.currentTimeMillis()
        }
    }

    companion object {
        const val WX_APP_ID = "YOUR_WX_APP_ID"
        const val KEY_DEBUG = "keyDebug"
        const val KEY_URL = "reload_url"
        const val KEY_SUB_PATH = "subPath"
        private const val DEBUG_URL = "https://portal.example"
        const val VAL_MESSAGE = "message"
        /**
         * Values for from: ONCREATE for a fresh launch and NEWINTENT after onNewIntent.
         */
        internal const val ONCREATE = 1
        private const val NEWINTENT = 2


        const val BROADCAST_KEY_WX_LOGIN = "BROADCAST_KEY_WX_LOGIN"
        /**
         * Posts FullScreenRunnable to the activity's UI thread, so bridge threads such as
         * XrmStatusBar's can call it.
         */
        fun fullScreen(activity: Activity) {
            try {
                activity.runOnUiThread(FullScreenRunnable(activity))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Set in initWebView and read by the permission callbacks, onActivityResult and onDestroy.
     * Reading one before initWebView throws UninitializedPropertyAccessException.
     */
    private lateinit var brigeXrmDeviceInfo: XrmDeviceInfo
    private lateinit var brigeXrmDeviceGeo: XrmGeoLocation
    private lateinit var brigeXrmDeviceLocation: XrmDeviceLocation
    private lateinit var brigeXrmImageData: XrmImageData
    private lateinit var brigeXrmStatusBar: XrmStatusBar
    private lateinit var brigeWxShare: WXShare
    private lateinit var brigeOpenWeb: OpenWeb
    private lateinit var brigeAttachment: BrigeAttachment
    private lateinit var brigeAppInfo: BrigeAppInfo

}
