/*
 * Gson model for sticker-style image lists: an image URL plus entries that each pair an id with an
 * image.
 */
package com.telrania.policer.networking.model

import com.google.gson.annotations.SerializedName

/**
 * The list is read from the categories, stickers or overlays key, so one class covers all three.
 */
data class StickersModel(
        @SerializedName("imageUrl")
                val imageUrl: String,
        @SerializedName(value = "categories", alternate = ["stickers", "overlays"])
                val list: List<Categories>) {
    /**
     * The JSON id key is stored in refCode.
     */
    data class Categories(
            @SerializedName("id")
                    val refCode: String,
            @SerializedName("image")
                    val image: String)


}
