/*
 * Gson model holding an icon URL and promo ads read from the promoAds2 key.
 */
package com.telrania.policer.networking.model

import com.google.gson.annotations.SerializedName

data class AdAppsModel(
        @SerializedName("iconUrl")
                val iconUrl: String,
        @SerializedName("promoAds2")
                val list: List<MoreAppsModel.PromoAds>) {

}
