/*
 * Pairs a nullable Location result with a nullable error message.
 */
package cn.com.garrolix.byh.location

class DeviceLocation {
    var devicelocation: Location? = null // 地址信息
    var error: String? = null // 错误信息
}
