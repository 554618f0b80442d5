package com.telrania.policer

import android.content.Context
import android.content.pm.PackageManager
import com.telrania.policer.networking.model.MoreAppsModel

/**
 * Drops from the more-apps list every app the device already has, this app among them.
 */
class RemoveApp {

    fun removeItem(list: ArrayList<MoreAppsModel.PromoAds>, context: Context) {
        val packageManager = context.packageManager
        list.removeAll { isInstalled(packageManager, it.appId) }
    }

    private fun isInstalled(packageManager: PackageManager, packageName: String): Boolean {
        return try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
