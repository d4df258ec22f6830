package cn.com.garrolix.byh.app

private const val LOCATION_PERMISSION_REQUEST = 10000

private const val GEO_LOCATION_PERMISSION_REQUEST = 10001

private const val CAMERA_PERMISSION_REQUEST_TAKE_PHOTO = 10002

private const val CAMERA_PERMISSION_REQUEST_CHIOCE_IMGE = 10003

private const val CAMERA_PERMISSION_REQUEST_AVATAR = 10004

internal const val CAMERA_AVATAR = 10005

internal const val CAMERA_AVATAR_CHOOSE = 10006

private const val CAMERA_AVATAR_ZOOM = 10007

internal var ENTERED_IMAGE_PICKER: Boolean = false
