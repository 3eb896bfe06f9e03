/*
 * Defines the key-value persistence contract: typed reads, save and delete by string key, and one
 * named property per stored setting. AppData implements it over SharedPreferences using the
 * DataKeys strings.
 */
package com.bridetro.convoy.android.phone.persistent_data

interface SaveData {
    fun getString(key: String): String?
    fun getBoolean(key: String): Boolean
    fun getFloat(key: String): Float
    fun getLong(key: String): Long
    fun delete(key: String)
    fun save(data: Any, key: String)


    var isTrackingPermissionComplete: Boolean
    var devUrl: String
    var rootUrl: String
    var accessToken: String?
    var wasTrackShipmentCalled: Boolean
    var isLocationServicesRunning: Boolean
    var isTrackingPaused: Boolean
    var mcLogin: String?
    var idLogin: String?
    var mcDeepLink: String?
    var idDeepLink: String?
    var unsentPoints: List<Map<String, Any>>?
    var lastDisplayedAppUpdateBuild: String?
    var loginTimeStamp: String?
}
