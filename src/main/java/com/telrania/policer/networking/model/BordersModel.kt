/*
 * Gson model for image lists where each field is nullable and defaults to null.
 */
package com.telrania.policer.networking.model

import com.google.gson.annotations.SerializedName

/**
 * The list is filled from the borders, bokeh or lighting key, so one class parses all three
 * responses.
 */
data class BordersModel(
		@SerializedName("imageUrl")
		val imageUrl: String? = null,
		@SerializedName(value = "borders", alternate = ["bokeh", "lighting"])
		val array: List<BordersArray>? = null) {
	data class BordersArray(
			@SerializedName("image")
			val image: String? = null)
}
