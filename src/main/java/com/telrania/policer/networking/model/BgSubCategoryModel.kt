/*
 * Gson model for one background sub-category: an image URL and its background entries, each with
 * an image and a type.
 */
package com.telrania.policer.networking.model

import com.google.gson.annotations.SerializedName

/**
 * The URL comes from the lowercase imageurl key, unlike the imageUrl key used by the sibling
 * models.
 */
data class BgSubCategoryModel(
        @SerializedName("imageurl")
                val imageUrl: String,
        @SerializedName("backgrounds")
                val list: List<ImageList>) {
    data class ImageList(
            @SerializedName("image")
                    val image: String,
            @SerializedName("type")
                    val type: String)
}
