/*
 * Gson model for a promo list of other apps, each with a name, an icon and an app id, plus an icon
 * URL.
 */
package com.telrania.policer.networking.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * The list is read from the promoAds key, while AdAppsModel reuses PromoAds for its promoAds2 key.
 */
data class MoreAppsModel(
        @SerializedName("iconUrl")
                val iconUrl: String,
        @SerializedName("promoAds")
                val list: ArrayList<PromoAds>) {
    data class PromoAds(
            @SerializedName("name")
                    val name: String,
            @SerializedName("icon")
                    val icon: String,
            @SerializedName("appId")
                    val appId: String)
}
