package cn.com.garrolix.byh.entity

/**
 * 头像，base64为JPEG图片的Base64编码
 */
class Avatar(var base64: String?)
