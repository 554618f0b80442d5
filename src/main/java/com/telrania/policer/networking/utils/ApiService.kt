/*
 * Declares Retrofit GET endpoints whose address is passed in per call through @Url; a full URL
 * replaces the base URL, while a relative one is resolved against it. Each method returns an
 * unexecuted Call that the caller must execute or enqueue, with the response body converted into
 * the named model type.
 */
package com.telrania.policer.networking.utils

import com.telrania.policer.networking.model.AdAppsModel
import com.telrania.policer.networking.model.BgCategoryModel
import com.telrania.policer.networking.model.BgSubCategoryModel
import com.telrania.policer.networking.model.BordersModel
import com.telrania.policer.networking.model.MoreAppsModel
import com.telrania.policer.networking.model.StickersModel
import com.telrania.policer.networking.model.TrendingModel
import com.telrania.policer.spiral.model.BorderData
import com.telrania.policer.spiral.model.SpiralData
import com.telrania.policer.spiral.model.StrokeData
import com.telrania.policer.spiral.model.WingData

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface ApiService {

    @GET
    fun getBackgrounds(@Url url: String): Call<BgCategoryModel>

    @GET
    fun getSubBackgrounds(@Url url: String): Call<BgSubCategoryModel>

    /**
     * The response is parsed into TrendingModel, so its JSON must use that model's keys.
     */
    @GET
    fun getTrendingTemplates(@Url url: String): Call<TrendingModel>

    @GET
    fun getStickers(@Url url: String): Call<StickersModel>

    @GET
    fun getMoreApps(@Url url: String): Call<MoreAppsModel>

    @GET
    fun getAdApps(@Url url: String): Call<AdAppsModel>

    @GET
    fun getBorders(@Url url: String): Call<BordersModel>

    /**
     * These load methods map into spiral model types rather than the networking models above.
     */
    @GET
    fun loadWingData(@Url url: String): Call<WingData>

    @GET
    fun loadSpiralData(@Url url: String): Call<SpiralData>

    @GET
    fun loadStrokeData(@Url url: String): Call<StrokeData>

    @GET
    fun loadBorderData(@Url url: String): Call<BorderData>


}
