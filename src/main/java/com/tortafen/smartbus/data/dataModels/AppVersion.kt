package com.tortafen.smartbus.data.dataModels

/**
 * One fleet's entry of the Remote Config "appVersion" list: the latest version, its package and
 * where the installer fetches it.
 */
data class AppVersion(
    var version: Int = 0,
    var pkgName: String = "",
    var url: String = ""
)
