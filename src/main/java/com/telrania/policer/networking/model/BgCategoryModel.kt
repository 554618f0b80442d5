/*
 * Gson model for a list of background categories: an image URL plus named categories, each with
 * its own id.
 */
package com.telrania.policer.networking.model

import com.google.gson.annotations.SerializedName

data class BgCategoryModel(
        @SerializedName("imageUrl")
                val imageUrl: String,
        @SerializedName("categories")
                val list: List<ImageList>) {
    /**
     * Each entry stores the JSON id key in refCode, so no Kotlin field here is named id.
     */
    data class ImageList(
            @SerializedName("name")
                    val name: String,
            @SerializedName("id")
                    val refCode: String)
}
