/*
 * Stores app settings and session state in one private SharedPreferences file and exposes each
 * value as a typed property. Each getter reads through getString or getBoolean, and each setter
 * writes through save or delete under a DataKeys key. A missing boolean reads as false and a
 * missing string as null, while the two URL properties fall back to defaultUrl. clearData wipes
 * the session values and then calls resetRootUrl. resetRootUrl keeps rootUrl on a stored devUrl
 * that differs from the default, and otherwise removes devUrl and restores the default.
 */
package com.bridetro.convoy.android.phone.persistent_data

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

class AppData(val mContext: Context) : SaveData {

    private val PREFS_FILE_NAME: String = "com.tenfour.Preferences"
    val prefs = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
    /**
     * This single editor is created once and shared by every save call, and each of those writes
     * is committed synchronously.
     */
    val editor = prefs.edit()
    /**
     * Fallback for devUrl and rootUrl when nothing is stored, and the value hasDevURL compares
     * against.
     */
    val defaultUrl: String = "https://cloud.service.example"

    // Properties for managing shared data, must be set as the variable type
    override var isTrackingPermissionComplete: Boolean
        get() = getBoolean(DataKeys.IsTrackingPermissionComplete.key)
        set(newValue) {
            save(newValue, DataKeys.IsTrackingPermissionComplete.key)
        }

    override var devUrl: String
        get() = getString(DataKeys.DevUrl.key) ?: defaultUrl
        set(newValue) {
            // Setting devUrl also points rootUrl at the same address, so the change applies
            // without a separate rootUrl write.
            save(newValue, DataKeys.DevUrl.key)
            save(newValue, DataKeys.RootUrl.key)
        }

    override var rootUrl: String
        get() = getString(DataKeys.RootUrl.key) ?: defaultUrl
        set(newValue) {
            save(newValue, DataKeys.RootUrl.key)
        }

    override var accessToken: String?
        get() = getString(DataKeys.AccessToken.key)
        set(newValue) {
            save(newValue as Any, DataKeys.AccessToken.key)
        }

    override var wasTrackShipmentCalled: Boolean
        get() = getBoolean(DataKeys.WasTrackShipmentCalled.key)
        set(newValue) {
            save(newValue, DataKeys.WasTrackShipmentCalled.key)
        }

    override var isLocationServicesRunning: Boolean
        get() = getBoolean(DataKeys.IsLocationServicesRunning.key)
        set(newValue) {
            save(newValue, DataKeys.IsLocationServicesRunning.key)
        }

    override var isTrackingPaused: Boolean
        get() = getBoolean(DataKeys.IsTrackingPaused.key)
        set(newValue) {
            // Only true is stored, and false removes the key. Both cases read back correctly
            // because getBoolean returns false for a missing key.
            if (newValue) {
                this.save(newValue, DataKeys.IsTrackingPaused.key)
            }
            else {
                this.delete(DataKeys.IsTrackingPaused.key)
            }
        }

    override var mcLogin: String?
        get() = getString(DataKeys.McLogin.key)
        set(newValue) {
            save(newValue as Any, DataKeys.McLogin.key)
        }

    override var idLogin: String?
        get() = getString(DataKeys.IdLogin.key)
        set(newValue) {
            save(newValue as Any, DataKeys.IdLogin.key)
        }

    override var mcDeepLink: String?
        get() = getString(DataKeys.McDeepLink.key)
        set(newValue) {
            save(newValue as Any, DataKeys.McDeepLink.key)
        }

    override var idDeepLink: String?
        get() = getString(DataKeys.IdDeepLink.key)
        set(newValue) {
            save(newValue as Any, DataKeys.IdDeepLink.key)
        }

    override var unsentPoints: List<Map<String, Any>>?
        get() {
            // Gson parses the stored JSON into an untyped List, so each element map holds Gson's
            // default types, with JSON numbers coming back as Double.
            val data: Any? = getString(DataKeys.UnsentPoints.key)?.let { Gson().fromJson(it, List::class.java) }
            // The cast is unchecked, and stored text that does not parse to a list yields null.
            return if (data is List<*>) data as List<Map<String, Any>> else null
        }
        set(newValue) {
            // Stored as JSON text, since save writes no lists
            save(Gson().toJson(newValue), DataKeys.UnsentPoints.key)
        }

    override var lastDisplayedAppUpdateBuild: String?
        get() = getString(DataKeys.LastDisplayedAppUpdateBuild.key)
        set(newValue) {
            save(newValue as Any, DataKeys.LastDisplayedAppUpdateBuild.key)
        }

    override var loginTimeStamp: String?
        get() = getString(DataKeys.LoginTimeStamp.key)
        set(newValue) {
            save(newValue as Any, DataKeys.LoginTimeStamp.key)
        }

    // Methods for getting data
    override fun getString(key: String): String? = prefs.getString(key, null)

    override fun getBoolean(key: String): Boolean {
        return prefs.getBoolean(key, false)
    }

    override fun getFloat(key: String): Float {
        return prefs.getFloat(key, 0.0f)
    }

    override fun getLong(key: String): Long {
        return prefs.getLong(key, 0)
    }

    // Methods for managing shared data
    override fun save(data: Any, key: String) {
        // Only these five types are written, and a value of any other type falls through with
        // nothing saved.
        when (data) {
            is String -> this.editor.putString(key, data).commit()
            is Boolean -> this.editor.putBoolean(key, data).commit()
            is Int -> this.editor.putInt(key, data).commit()
            is Long -> this.editor.putLong(key, data).commit()
            is Float -> this.editor.putFloat(key, data).commit()
        }
    }

    override fun delete(key: String) {
        // Unlike save, this uses apply, which writes to disk in the background but updates the
        // in-memory prefs at once, so later reads in this process already see the key as gone.
        prefs.edit().remove(key).apply()
    }

    fun clear(keyToClear: DataKeys) {
        delete(keyToClear.key)
    }

    /**
     * Deletes session data. The devUrl key is not removed here, so a stored development address
     * survives and resetRootUrl copies it back into rootUrl.
     */
    fun clearData() {
        accessToken = ""
        mcLogin = ""
        idLogin = ""
        mcDeepLink = ""
        idDeepLink = ""
        unsentPoints = listOf()
        isTrackingPaused = false
        wasTrackShipmentCalled = false

        delete(DataKeys.AccessToken.key)
        delete(DataKeys.WasTrackShipmentCalled.key)
        delete(DataKeys.IsLocationServicesRunning.key)
        delete(DataKeys.IdLogin.key)
        delete(DataKeys.McLogin.key)
        delete(DataKeys.RootUrl.key)
        delete(DataKeys.McDeepLink.key)
        delete(DataKeys.IdDeepLink.key)
        delete(DataKeys.UnsentPoints.key)
        delete(DataKeys.IsTrackingPaused.key)

        // Must run after the RootUrl delete above, because it writes rootUrl again.
        resetRootUrl()
    }

    /**
     * If devUrl is stored as an address other than defaultUrl, rootUrl becomes that address. If
     * nothing is stored, devUrl reads as defaultUrl, hasDevURL is false, and the default is
     * restored.
     */
    fun resetRootUrl() {
        if (hasDevURL()) {
            resetDevURL()
        }
        else {
            setDefaultRootUrl()
        }
    }

    fun resetDevURL() {
        rootUrl = devUrl
    }

    fun hasDevURL(): Boolean {
        // Because the getter falls back to defaultUrl, an unset devUrl and one set to the default
        // both count as absent.
        return devUrl != defaultUrl
    }

    fun setDefaultRootUrl() {
        // Removing devUrl makes later reads of it fall back to defaultUrl.
        delete(DataKeys.DevUrl.key)
        rootUrl = defaultUrl
    }

    fun clearDeepLink() {
        delete(DataKeys.IdDeepLink.key)
        delete(DataKeys.McDeepLink.key)
    }
}
