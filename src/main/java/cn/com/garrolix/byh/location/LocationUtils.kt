/*
 * Turns Baidu location SDK results into the app's own Location values and readable text. It checks
 * whether the system GPS or network provider is on, and copies a BDLocation field by field. It
 * builds a single address string, taking the place name from the first POI when one exists. It
 * also maps SDK locType and diagnosticType codes to Chinese failure hints.
 */
package cn.com.garrolix.byh.location

import android.content.Context
import android.location.LocationManager

import cn.com.garrolix.byh.utils.StringUtils

import com.baidu.location.BDLocation

object LocationUtils {
    /**
     * 判断系统定位是否开启
     *
     * @param mContext 上下文
     * @return 定位是否开启
     */
    fun isLocServiceEnable(mContext: Context): Boolean {
        val locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either provider is enough for this to return true; only when both are disabled is the
        // result false.
        var gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        var network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gps || network
    }

    /**
     * @param bdLocation 百度定位返回BDLocation对象
     * @return 自定义Location对象
     */
    fun castBDLocation(bdLocation: BDLocation?): Location? {
        // A null SDK result maps straight to null, so callers must handle a missing Location.
        if (bdLocation == null) return null

        // The location description serves as the fallback name when the POI list is empty or its
        // first entry is null.
        var poiName = bdLocation.locationDescribe
        // 获取位置名称
        if (!bdLocation.poiList.isNullOrEmpty() && bdLocation.poiList[0] != null)
            poiName = bdLocation.poiList[0].name

        // The name chosen above is used both inside the address and as poiName, so both always
        // agree.
        val formatAddress = formatAddress(bdLocation, poiName)
        val location = Location()
        location.latitude = bdLocation.latitude
        location.longitude = bdLocation.longitude
        location.province = bdLocation.province
        location.city = bdLocation.city
        location.time = bdLocation.time
        location.street = bdLocation.street
        location.county = bdLocation.district
        location.streetNumber = bdLocation.streetNumber
        location.country = bdLocation.country

        location.locType = bdLocation.locType
        location.address = formatAddress
        location.poiName = poiName
        return location
    }

    /**
     * 通过百度接口定位返回的参数重新组织地址数据
     *
     * @param bdLocation 百度定位的参数
     * @param poiName 位置名称
     */
    private fun formatAddress(bdLocation: BDLocation, poiName: String?): String {

        var address = ""
        // For example, an addrStr of "CountryX City Road", a poiName of "Park" and a country of
        // "CountryX" give " City RoadPark".
        if (!StringUtils.isNullOrEmpty(bdLocation.addrStr)) {
            // 地址拼接位置名称，并去掉国家名称
            address = (bdLocation.addrStr + (poiName ?: "")).replace(bdLocation.country, "")
        } else {
            // This fallback joins city, country, street and street number in that order, skipping
            // null parts. If all four are null, the result is an empty string.
            if (bdLocation.city != null) {
                address += bdLocation.city
            }
            if (bdLocation.country != null) {
                address += bdLocation.country
            }
            if (bdLocation.street != null) {
                address += bdLocation.street
            }
            if (bdLocation.streetNumber != null) {
                address += bdLocation.streetNumber
            }
        }

        return address
    }

    /**
     * The result always starts with the "诊断结果: " prefix. Combinations of locType and
     * diagnosticType not listed below return just that prefix.
     */
    fun getErrorInfo(
        locType: Int,
        diagnosticType: Int,
        diagnosticMessage: String?
    ): String {
        val sb = StringBuffer(256)
        sb.append("诊断结果: ")
        // Each branch appends a fixed hint, then diagnosticMessage on a new line. A null message
        // is appended as the text null.
        if (locType == 67) {
            if (diagnosticType == 3) {
                sb.append("定位失败，请您检查您的网络状态")
                sb.append("\n$diagnosticMessage")
            }
        } else if (locType == 62) {
            if (diagnosticType == 4) {
                sb.append("定位失败，无法获取任何有效定位依据")
                sb.append("\n$diagnosticMessage")
            } else if (diagnosticType == 5) {
                sb.append("定位失败，无法获取有效定位依据，请检查运营商网络或者Wi-Fi网络是否正常开启，尝试重新请求定位")
                // This case appends the message straight after the hint with no line break.
                sb.append(diagnosticMessage)
            } else if (diagnosticType == 6) {
                sb.append("定位失败，无法获取有效定位依据，请尝试插入一张sim卡或打开Wi-Fi重试")
                sb.append("\n$diagnosticMessage")
            } else if (diagnosticType == 7) {
                sb.append("定位失败，飞行模式下无法获取有效定位依据，请关闭飞行模式重试")
                sb.append("\n$diagnosticMessage")
            } else if (diagnosticType == 9) {
                sb.append("定位失败，无法获取任何有效定位依据")
                sb.append("\n$diagnosticMessage")
            }
        } else if (locType == 167) {
            if (diagnosticType == 8) {
                sb.append("定位失败，请您确认您定位的开关打开状态，是否赋予APP定位权限")
                sb.append("\n$diagnosticMessage")
            }
        }

        // For example, locType 167 with diagnosticType 8 gives the prefix, the permission hint, a
        // newline, then the message.
        return sb.toString()
    }
}
