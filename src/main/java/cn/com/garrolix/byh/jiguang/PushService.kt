/*
 * Subclasses JCommonService unchanged, so JPush's common service runs under this class.
 */
package cn.com.garrolix.byh.jiguang

import cn.jpush.android.service.JCommonService

class PushService : JCommonService() {
}
