/*
 * Carries a login result flag and a string payload as mutable fields.
 */
package cn.com.garrolix.byh.eventBus

class WxLoginEvent(rslt: Boolean, data: String) {
    var rslt: Boolean = rslt
    var data: String = data
}
