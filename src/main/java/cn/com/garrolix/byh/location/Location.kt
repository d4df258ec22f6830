package cn.com.garrolix.byh.location

/**
 * 返回给H5的位置信息
 */
class Location {
    var latitude: Double? = null // 纬度
    var longitude: Double? = null // 经度
    var province: String? = null // 省
    var city: String? = null // 市
    var time: String? = null // 定位时间
    var street: String? = null // 街道
    var county: String? = null // 区县
    var streetNumber: String? = null // 门牌号
    var country: String? = null // 国家
    var address: String? = null // 地址
    var poiName: String? = null // 位置名称
    /**
     * Stays 0 unless set. Every other field may remain null.
     */
    var locType: Int = 0 // 定位类型
}
