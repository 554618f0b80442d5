/*
 * Gson reads a border list: a base imageUrl and SpiralData.Spiral entries.
 */
package com.telrania.policer.spiral.model

import com.google.gson.annotations.SerializedName

data class BorderData(
        @SerializedName("imageUrl")
                val imageUrl: String,
        @SerializedName("spiral")
                val spiral: List<SpiralData.Spiral>)
