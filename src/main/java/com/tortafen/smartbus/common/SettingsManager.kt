/*
 * Keeps the app's persistent settings in one private SharedPreferences file, with a typed setter
 * and getter pair for each key. The stored values are driver, stop, POI and duty-post records,
 * mode flags, USB adapter names, the vehicle plate and fleet, and server endpoints. Objects and
 * lists are stored as Gson JSON strings and read back into their classes. Arrived stops are kept
 * as a set of JSON strings that grows one entry at a time. A few writes use commit, so they are on
 * disk before the call returns; the others use apply.
 */
package com.tortafen.smartbus.common

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tortafen.smartbus.data.AutoVehicleOnDutyPost
import com.tortafen.smartbus.data.CategoryPoi
import com.tortafen.smartbus.data.StopInfo
import com.tortafen.smartbus.data.parse.DriverParse
import java.util.Base64

/**
 * Keeps no fields of its own; every call fetches the preferences again, and Android hands back the
 * same cached instance for the same file name.
 */
object SettingsManager {
    /**
     * Every key below lives in this one file, so clearing the app's data resets all of them
     * together.
     */
    private const val PREFS_NAME_COMMON_SETTINGS = "fleet_ms_setting"
    private const val IS_USING_SERVICE_BUS = "is_using_service_bus"
    private const val IS_MISSION_START = "is_mission_start"
    private const val IS_UPLOAD_GPS_CAN = "is_upload_gps_can"
    private const val DRIVER_LIST = "driver_list"
    /**
     * The key text differs from the constant's name; the value stored under it is the JSON of the
     * current DriverParse, not a plain name.
     */
    private const val DRIVER_PARSE = "driver_name"
    private const val FLEET_NUMBER = "fleet_number"
    private const val CUR_BUS_SERVICE_ID = "current_bus_service_id"
    private const val CATEGORY_POI_LIST = "category_poi_list"
    private const val ARRIVED_STOP_INFO = "arrived_stop_info"
    private const val AUTO_VEHICLE_ON_DUTY_POST = "auto_vehicle_on_duty_post"
    private const val LICENSE_PLATE = "license_plate"

    // USB serial adapters
    private const val FTDI = "ftdi"
    private const val CP210x = "cp210x"
    private const val PL2303 = "pl2303"
    private const val CH340 = "ch340"

    // VPON_IP_ADDRESS
    private const val VPON_IP_ADDRESS = "vpon_ip_address"

    // Servers: MQTT broker, ping targets, scan subnet, Retrofit base URL override
    private const val MQTT_SERVER_URI = "mqtt_server_uri"
    private const val PING_IP_GOOGLE = "ping_ip_google"
    private const val PING_IP_CHT = "ping_ip_cht"
    private const val SCAN_SUBNET = "scan_subnet"
    private const val API_BASE_URL = "api_base_url"


    /**
     * MODE_PRIVATE keeps the file readable only by this app's user ID.
     */
    private fun getSharedPreferences(context: Context, preName: String): SharedPreferences {
        return context.getSharedPreferences(preName, Context.MODE_PRIVATE)
    }

    /**
     * commit = true writes synchronously, so a read made right after this call already sees the
     * new ID.
     */
    fun setCurBusServiceId(context: Context, busServiceId: Int) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit(commit = true) {
                putInt(CUR_BUS_SERVICE_ID, busServiceId)
            }
    }

    /**
     * Returns -1 when no ID has been stored or after clearCurBusServiceId.
     */
    fun getCurBusServiceId(context: Context): Int {
        return getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getInt(CUR_BUS_SERVICE_ID, -1)
    }

    fun clearCurBusServiceId(context: Context) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit(commit = true) {
                remove(CUR_BUS_SERVICE_ID)
            }
    }

    //region 已到達的站點
    fun setArrivedStopInfo(context: Context, stopInfo: StopInfo) {
        val gson = Gson()
        val jsonString = gson.toJson(stopInfo)

        // Copy the stored set; the instance returned by SharedPreferences must not be modified
        val stopInfos = getArrivedStopInfos(context)?.toMutableSet() ?: mutableSetOf()
        // Being a set, the same stop serialized to identical JSON is kept only once, and insertion
        // order is not preserved.
        stopInfos.add(jsonString)

        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit(commit = true) {
                putStringSet(ARRIVED_STOP_INFO, stopInfos)
            }
    }

    /**
     * Returns null, not an empty set, until a stop has been stored; callers parse each string back
     * into a StopInfo themselves.
     */
    fun getArrivedStopInfos(context: Context): Set<String>? {
        return getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getStringSet(ARRIVED_STOP_INFO, null)
    }

    fun clearArrivedStopInfo(context: Context) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit(commit = true) {
                remove(ARRIVED_STOP_INFO)
            }
    }
    //endregion

    //region 公車模式
    fun setUsingServiceBus(context: Context, isUsingServiceBus: Boolean) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putBoolean(IS_USING_SERVICE_BUS, isUsingServiceBus)
            }
    }

    fun isUsingServiceBus(context: Context): Boolean {
        return getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getBoolean(IS_USING_SERVICE_BUS, false)
    }

    fun setUploadGpsCan(context: Context, isUploadGpsCan: Boolean) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putBoolean(IS_UPLOAD_GPS_CAN, isUploadGpsCan)
            }
    }

    /**
     * false until set, so GPS/CAN upload is off by default.
     */
    fun isUploadGpsCan(context: Context): Boolean {
        return getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getBoolean(IS_UPLOAD_GPS_CAN, false)
    }
    //endregion

    //region 任務開始
    fun setMissionStart(context: Context) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putBoolean(IS_MISSION_START, true)
            }

    }

    fun isMissionStart(context: Context): Boolean {
        return getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getBoolean(IS_MISSION_START, false)
    }

    /**
     * Writes false instead of removing the key; isMissionStart reads false either way.
     */
    fun clearMissionStart(context: Context) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putBoolean(IS_MISSION_START, false)
            }

    }
    //endregion

    //region 司機列表
    fun setDriverParseList(context: Context, list: List<DriverParse>) {
        val gson = Gson()
        val json = gson.toJson(list)

        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putString(DRIVER_LIST, json)
            }
    }

    fun getDriverParseList(context: Context): List<DriverParse>? {
        val json = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getString(DRIVER_LIST, "") ?: ""

        // An unset key reads as "", so the caller gets null rather than an empty list.
        if(json.isEmpty()){
            return null
        }

        // The anonymous TypeToken subclass keeps the List<DriverParse> element type at runtime,
        // which Gson needs to build DriverParse items.
        val type = object : TypeToken<List<DriverParse>>() {}.type
        val gson = Gson()
        return gson.fromJson(json, type)
    }
    //endregion

    //region CategoryPoiList
    fun setCategoryPoiList(context: Context, list: List<CategoryPoi>) {
        val gson = Gson()
        val json = gson.toJson(list)

        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putString(CATEGORY_POI_LIST, json)
            }
    }

    /**
     * Same scheme as getDriverParseList: null when unset, otherwise the JSON array parsed with a
     * TypeToken.
     */
    fun getCategoryPoiList(context: Context): List<CategoryPoi>? {
        val json = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getString(CATEGORY_POI_LIST, "") ?: ""

        if(json.isEmpty()){
            return null
        }

        val type = object : TypeToken<List<CategoryPoi>>() {}.type
        val gson = Gson()
        return gson.fromJson(json, type)
    }
    //endregion

    //region 自動打卡參數
    fun setAutoVehicleOnDutyPost(context: Context, autoVehicleOnDutyPost: AutoVehicleOnDutyPost) {
        val gson = Gson()
        val json = gson.toJson(autoVehicleOnDutyPost)

        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putString(AUTO_VEHICLE_ON_DUTY_POST, json)
            }
    }

    /**
     * A single object, so the plain class is enough for Gson and no TypeToken is needed.
     */
    fun getAutoVehicleOnDutyPost(context: Context): AutoVehicleOnDutyPost? {
        val json = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getString(AUTO_VEHICLE_ON_DUTY_POST, "") ?: ""

        if(json.isEmpty()){
            return null
        }

        val gson = Gson()
        return gson.fromJson(json, AutoVehicleOnDutyPost::class.java)
    }

    fun clearAutoVehicleOnDutyPost(context: Context) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                remove(AUTO_VEHICLE_ON_DUTY_POST)
            }
    }
    //endregion

    //region 當前登入司機
    fun clearDriverParse(context: Context){
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                remove(DRIVER_PARSE)
            }
    }

    fun setDriverParse(context: Context, driverParse: DriverParse) {
        val gson = Gson()
        val json = gson.toJson(driverParse)

        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putString(DRIVER_PARSE, json)
            }
    }

    /**
     * Reads back the JSON written by setDriverParse; null when nothing is stored.
     */
    fun getDriverParse(context: Context): DriverParse? {
        val json = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getString(DRIVER_PARSE, "") ?: ""

        if(json.isEmpty()){
            return null
        }

        val gson = Gson()
        return gson.fromJson(json, DriverParse::class.java)
    }
    //endregion

    //region USB serial adapters
    fun setFTDI(context: Context, device: String) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putString(FTDI, device)
            }
    }

    fun getFTDI(context: Context): String {
        return getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getString(FTDI, "") ?: ""

    }

    fun setCP210x(context: Context, device: String) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putString(CP210x, device)
            }
    }

    fun getCP210x(context: Context): String {
        return getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getString(CP210x, "") ?: ""

    }

    fun setPL2303(context: Context, device: String) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putString(PL2303, device)
            }
    }

    fun getPL2303(context: Context): String {
        return getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getString(PL2303, "") ?: ""

    }

    fun setCH340(context: Context, device: String) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putString(CH340, device)
            }
    }

    fun getCH340(context: Context): String {
        return getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getString(CH340, "") ?: ""

    }
    //endregion

    //region 車牌號碼
    fun setLicensePlate(context: Context, licensePlate: String) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putString(LICENSE_PLATE, licensePlate)
            }
    }

    /**
     * Returns the stored text exactly as setLicensePlate received it, without decoding.
     */
    fun getLicensePlate(context: Context): String {
        return getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getString(LICENSE_PLATE, "") ?: ""
    }

    /**
     * Treats the stored plate as Base64 and decodes it to UTF-8 text; java.util.Base64 throws
     * IllegalArgumentException when the stored text is not valid Base64.
     */
    fun getDecodeLicensePlate(context: Context): String {
        val encode = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getString(LICENSE_PLATE, "") ?: ""
        return String(Base64.getDecoder().decode(encode), Charsets.UTF_8)
    }
    //endregion

    //region 車隊
    fun setFleetNumber(context: Context, fleetNumber: String) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putString(FLEET_NUMBER, fleetNumber)
            }
    }

    fun getFleetNumber(context: Context): String {
        return getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getString(FLEET_NUMBER, "") ?: ""
    }

    fun getFleetNumberName(context: Context): String {
        val value = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getString(FLEET_NUMBER, "") ?: ""

        // Maps known fleet codes to display labels, returns "" when no fleet is stored, and
        // prefixes any other code, e.g. "12" gives "車隊:12".
        return when(value) {
            "76" -> "TSMCv2"
            "75" -> "2023世客博"
            "63" -> "新北自駕車"
            "31" -> "TSMC"
            "28" -> "TSMC測試"
            "19" -> "彰濱自駕車"
            "72" -> "虎頭山"
            "" -> ""
            else -> "車隊:$value"
        }
    }
    //endregion

    //region VPON_IP_ADDRESS
    fun setVponIpAddress(context: Context, ipAddress: String) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putString(VPON_IP_ADDRESS, ipAddress)
            }
    }

    /**
     * Falls back to the fixed default address when none has been stored.
     */
    fun getVponIpAddress(context: Context): String {
        return getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getString(VPON_IP_ADDRESS, "192.168.1.99") ?: "192.168.1.99"

    }
    //endregion

    //region Servers
    fun setMqttServerUri(context: Context, uri: String) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putString(MQTT_SERVER_URI, uri)
            }
    }

    /**
     * The broker every MQTT client connects to. Unset, each caller keeps its own broker
     * (defaultUri).
     */
    fun getMqttServerUri(context: Context, defaultUri: String = "tcp://192.168.1.11:1883"): String {
        // A stored empty string comes back as "", not as defaultUri; only an absent key uses the
        // default.
        return getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getString(MQTT_SERVER_URI, defaultUri) ?: defaultUri
    }

    fun setPingGoogleIp(context: Context, ipAddress: String) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putString(PING_IP_GOOGLE, ipAddress)
            }
    }

    fun getPingGoogleIp(context: Context): String {
        // Falls back to the built-in address until setPingGoogleIp stores one.
        return getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getString(PING_IP_GOOGLE, "8.8.8.8") ?: "8.8.8.8"
    }

    fun setPingChtIp(context: Context, ipAddress: String) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putString(PING_IP_CHT, ipAddress)
            }
    }

    fun getPingChtIp(context: Context): String {
        // Falls back to the built-in address until setPingChtIp stores one.
        return getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getString(PING_IP_CHT, "168.95.1.1") ?: "168.95.1.1"
    }

    fun setScanSubnet(context: Context, subnet: String) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putString(SCAN_SUBNET, subnet)
            }
    }

    /**
     * The first three octets of the subnet the scan walks (hosts 1..254).
     */
    fun getScanSubnet(context: Context): String {
        // The fallback has three octets, matching the format described above.
        return getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getString(SCAN_SUBNET, "192.168.1") ?: "192.168.1"
    }

    /**
     * One base URL (ending in "/") for every Retrofit data source. Empty clears it.
     */
    fun setApiBaseUrl(context: Context, baseUrl: String) {
        getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .edit {
                putString(API_BASE_URL, baseUrl)
            }
    }

    /**
     * The override when one is set, otherwise the data source's own defaultUrl.
     */
    fun getApiBaseUrl(context: Context, defaultUrl: String): String {
        val baseUrl = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS)
            .getString(API_BASE_URL, "") ?: ""
        return baseUrl.ifEmpty { defaultUrl }
    }
    //endregion

}
