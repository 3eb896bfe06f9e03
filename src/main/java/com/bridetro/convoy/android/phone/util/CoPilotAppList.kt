/*
 * Checks which of a fixed set of Android package names are installed by querying the
 * PackageManager for each one in list order. isAppInstalled posts one event for each installed
 * package, named from AnalyticEvents.CO_PILOT plus the package name, and returns whether at least
 * one was found.
 */
package com.bridetro.convoy.android.phone.util

import android.content.Context
import android.content.pm.PackageManager

import com.bridetro.convoy.android.phone.service.ShipmentService
import com.bridetro.convoy.android.phone.service.event.AnalyticEvents

object CoPilotAppList {

    const val app0 = "com.alk.copilot.generic_enterprise"
    const val app1 = "com.alk.copilot.mapviewer"
    const val app2 = "com.alk.copilot.namarket.premiumusa"
    const val app3 = "com.alk.copilot.truck.gps"
    const val app4 = "com.alk.copilot.eumarket.premiumsa"
    const val app5 = "com.alk.copilot.eumarket.premiumme"
    const val app6 = "com.alk.copilot.eumarket.premiumau"
    const val app7 = "com.alk.copilot.eumarket.premiumeuwest"
    const val app8 = "com.alk.copilot.market.eu.major.truck"

    const val app9 = "com.alk.copilot.eumarket.premiumeupan"
    const val app10 = "com.alk.copilot.eumarket.premiumeumaj"
    const val app11 = "com.alk.copilot.marketplace.af.full"

    /**
     * The order here sets the order in which events are posted when several packages are
     * installed.
     */
    private val appList = listOf(
        app0,
        app1,
        app2,
        app3,
        app4,
        app5,
        app6,
        app7,
        app8,
        app9,
        app10,
        app11,

        )

    @JvmStatic
    fun getAppList(): List<String> {  return appList }

    /**
     * Check if a particular package is installed
     */
    @JvmStatic
    private fun isPackageInstalled(pkgName: String, pm: PackageManager): Boolean {
        // Flags 0 requests no extra details, since only the absence of NameNotFoundException
        // matters; on Android 11 and later a package hidden by visibility rules throws it too and
        // counts as not installed.
        return try {
            pm.getPackageInfo(pkgName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Checks whether any of the listed packages is installed, posting an event for each one found
     */
    @JvmStatic
    fun isAppInstalled(context: Context): Boolean {

        var hasApp = false
        val pm = context.packageManager

        // The loop never stops at the first match, so every entry is queried and each installed
        // one is reported.
        for (appListItem in appList) {
            if (isPackageInstalled(appListItem, pm)) {
                hasApp = true
                val eventName = AnalyticEvents.CO_PILOT + appListItem
                ShipmentService.getInstance().postEventToFirebase(context, eventName)
            }
        }
        return hasApp
    }
}
