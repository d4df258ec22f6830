package cn.com.garrolix.byh

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.webkit.GeolocationPermissions
import cn.com.garrolix.byh.app.WebViewActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/**
 * Tests location on the web screen. A shadow Geocoder feeds a fixed Shanghai address, and
 * ShadowLocationManager controls the providers and the last known fix. The tests call the
 * XrmDeviceLocation and XrmDeviceGeo bridges, answer the WebChromeClient geolocation prompt and
 * check that destroying the screen stops the app's location client. Answers reach the page as
 * window.onGetDeviceLocation(json) scripts or as return values.
 */
@Config(shadows = [LocationTest.FedGeocoder::class])
class LocationTest : AppTest() {
    /** Android's Geocoder, fed with one address as a geocoding service would answer; none south of the equator. */
    @Implements(Geocoder::class)
    class FedGeocoder {
        /**
         * Replaces Geocoder.getFromLocation for every test in this class; a negative latitude
         * yields no address, which the bare-fix case relies on.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            if (latitude < 0) emptyList() else listOf(Address(Locale.CHINA).apply {
                countryName = "中国"
                adminArea = "上海市"
                locality = "上海市"
                subLocality = "徐汇区"
                thoroughfare = "漕溪北路"
                subThoroughfare = "1号"
                // This line followed by featureName gives the expected address: 中国上海市徐汇区漕溪北路1号
                // then 徐家汇.
                setAddressLine(0, "中国上海市徐汇区漕溪北路1号")
                featureName = "徐家汇"
            })
    }

    private val locationManager get() = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    /**
     * Switches the global location setting and both the GPS and network providers together. With
     * fix set, it stores a last known GPS location at the given latitude (31.19 by default) and
     * longitude 121.43, stamped with the current time.
     */
    private fun providers(on: Boolean, fix: Boolean, latitude: Double = 31.19) {
        locationManager.setLocationEnabled(on)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, on)
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on)
        if (fix) {
            locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
                this.latitude = latitude
                longitude = 121.43
                time = System.currentTimeMillis()
            })
        }
    }

    private fun deviceLocation(web: WebViewActivity): JSONObject {
        // An empty callJs comes first so an earlier onGetDeviceLocation answer cannot end the
        // wait.
        web.callJs("", null)
        (webView(web).getJavascriptInterface("XrmDeviceLocation") as WebViewActivity.XrmDeviceLocation).getDeviceLocation()
        idleUntil { lastJs(web)?.startsWith("window.onGetDeviceLocation(") == true }
        return JSONObject(lastJs(web)!!.removePrefix("window.onGetDeviceLocation(").removeSuffix(")"))
    }

    @Test
    fun deviceLocationAnswersFixWithGeocodedAddress() {
        consent()
        grant()
        providers(on = true, fix = true)
        val answer = deviceLocation(web())
        assertEquals("", answer.getString("error"))
        val location = answer.getJSONObject("devicelocation")
        assertEquals(31.19, location.getDouble("latitude"), 1e-9)
        assertEquals(121.43, location.getDouble("longitude"), 1e-9)
        assertEquals("徐汇区", location.getString("county"))
        assertEquals("徐家汇", location.getString("poiName"))
        assertEquals("上海市徐汇区漕溪北路1号徐家汇", location.getString("address"))

        // A fix with no address, description or POIs still answers, with an empty address.
        providers(on = true, fix = true, latitude = -33.9)
        val bare = deviceLocation(web())
        assertEquals("", bare.getString("error"))
        assertEquals("", bare.getJSONObject("devicelocation").getString("address"))
    }

    @Test
    fun deniedPermissionServiceOffAndNoFixEachAnswerTheirError() {
        consent()
        val web = web()
        providers(on = true, fix = false)
        (webView(web).getJavascriptInterface("XrmDeviceLocation") as WebViewActivity.XrmDeviceLocation).getDeviceLocation()
        // Without granted permissions the call asks for them with request code 10000; the test
        // then delivers a denial itself, and the page gets permissionDenied.
        assertEquals(10000, shadowOf(web).lastRequestedPermission.requestCode)
        web.onRequestPermissionsResult(10000, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        idleUntil { lastJs(web)!!.contains("permissionDenied") }

        grant()
        // Permission is granted and providers are on but there is no last known fix, so the error
        // carries the diagnostic line and the no-fix reason.
        assertEquals("诊断结果: 定位失败，无法获取任何有效定位依据\nno last known location", deviceLocation(web).getString("error"))

        providers(on = false, fix = false)
        (webView(web).getJavascriptInterface("XrmDeviceLocation") as WebViewActivity.XrmDeviceLocation).getDeviceLocation()
        // With the service off the bridge shows an AlertDialog titled 未开启定位服务, and dismissing it
        // leads to the noService answer.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("未开启定位服务", shadowOf(dialog).title)
        dialog.dismiss()
        idleUntil { lastJs(web)!!.contains("noService") }
    }

    @Test
    fun geoLocationReturnsLowerCasedJsonOrEmpty() {
        consent()
        grant()
        providers(on = true, fix = false)
        val geo = webView(web()).getJavascriptInterface("XrmDeviceGeo") as WebViewActivity.XrmGeoLocation
        fun ask(): String {
            var result: String? = null
            // getGeoLocation returns its result directly, so it runs on its own thread while
            // idleUntil drives the main looper; a call waiting on main-looper work would otherwise
            // never finish.
            val caller = Thread { result = geo.getGeoLocation("bd09ll") }.apply { start() }
            idleUntil { !caller.isAlive }
            return result!!
        }
        // No fix gives an empty string rather than JSON.
        assertEquals("", ask())
        providers(on = true, fix = true)
        val json = JSONObject(ask())
        // Keys come back lower-cased, so poiName is read as poiname.
        assertEquals("徐家汇", json.getString("poiname"))
        assertEquals(31.19, json.getDouble("latitude"), 1e-9)
    }

    @Test
    fun pageLocationAsksTheUserForEachOriginAndIsNotKept() {
        val answers = ArrayList<String>()
        val callback = GeolocationPermissions.Callback { origin, allow, retain -> answers.add("$origin $allow $retain") }
        val chrome = webView(grantedWeb()).webChromeClient
        // The callback is not invoked until a dialog button is pressed.
        chrome.onGeolocationPermissionsShowPrompt("https://a.example", callback)
        assertTrue(answers.isEmpty())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        chrome.onGeolocationPermissionsShowPrompt("https://b.example", callback)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Allow follows the pressed button and retain is false both times, so no origin's answer
        // is remembered.
        assertEquals(listOf("https://a.example true false", "https://b.example false false"), answers)
    }

    @Test
    fun closingWebScreenStopsClient() {
        consent()
        grant()
        val controller = Robolectric.buildActivity(WebViewActivity::class.java).setup()
        // Started by hand so the check proves that destroy() stops it.
        app.locationClient.start()
        controller.destroy()
        assertTrue(!app.locationClient.isStart)
    }
}
