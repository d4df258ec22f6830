/*
 * Carries user, device, OS, app version and ROM details and turns them into one JSON string in
 * toString, for use as a header value.
 */
package cn.com.garrolix.byh.network

import cn.com.garrolix.byh.utils.JsonUtils

class HeaderModel(UserCode: String, Model: String, OS: String, AppVersion: String, ROM: String) {

    var UserCode: String? = UserCode
    var Model: String? = Model
    var OS: String = OS
    var AppVersion: String? = AppVersion
    var ROM: String? = ROM

    override fun toString(): String {
        return JsonUtils.toJSONString(this)
    }
}
