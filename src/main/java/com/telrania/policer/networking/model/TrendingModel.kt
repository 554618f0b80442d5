/*
 * Gson model of the trending-templates response: an image URL plus categories, each holding named
 * entries with icon, reference code and category id.
 */
package com.telrania.policer.networking.model

import com.google.gson.annotations.SerializedName

data class TrendingModel(@SerializedName("imageUrl") val imageUrl: String,
@SerializedName("packages") val listCategories: List<Categories>) {

    /**
     * This list and the outer one both read a JSON key named "packages", one per nesting level.
     */
    data class Categories(@SerializedName("name") val name: String,
                          @SerializedName("packages") val listSubCategories: List<SubCategories>) {

        data class SubCategories(@SerializedName("icon") val iconUrl: String,
                                 @SerializedName("packageName") val name: String,
                                 @SerializedName("refCode") val refCode: Int,
                                 @SerializedName("mainCategoryId") val categoryId: Int)
    }
}
