package com.telrania.policer.spiral.model

import com.google.gson.annotations.SerializedName

/**
 * Thumbnail and asset names are relative to imageUrl. StrokeData, BorderData and WingData use the
 * same entries.
 */
data class SpiralData(
        @SerializedName("imageUrl")
                val imageUrl: String,
        @SerializedName("spiral")
                val spiral: List<Spiral>) {
    data class Spiral(
            @SerializedName("thumbnail")
                    val thumbnail: String,
            @SerializedName("assets")
                    val assets: Assets)

    data class Assets(
            @SerializedName("frontSpiral")
                    val frontSpiral: String,
            @SerializedName("backSpiral")
                    val backSpiral: String)
}
