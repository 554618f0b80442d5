/*
 * Fetches the stickers model for a refCode and reports either the model or an error message to an
 * optional callback. Construction kicks off the URL lookup in NetworkUtils, and a successful
 * lookup enqueues a Retrofit call to the returned URL. Both lookup errors and network failures
 * reach onError. destroy cancels the lookup and any call already created.
 */
package com.telrania.policer.networking.getdata

import com.telrania.policer.MyApplication
import com.telrania.policer.networking.model.StickersModel
import com.telrania.policer.networking.utils.ApiService
import com.telrania.policer.networking.utils.NetworkUtils
import retrofit2.Call
import retrofit2.Response

class GetStickers(refCode: Int, private val mCallback: Callback?) {

    private val mNetworkUtils = NetworkUtils()
    private var mCall: Call<StickersModel>? = null

    interface Callback {
        fun onStickersLoaded(stickersModel: StickersModel?)
        fun onError(message: String)
    }

    init {
        getJsonObject(refCode)
    }

    private fun getJsonObject(refCode: Int) {
        mNetworkUtils.getJsonUrl(refCode, object: NetworkUtils.OnJsonResponseListener {
            override fun onFetched(url: String, refCode: Int) {
                getData(url)
            }

            override fun onError(message: String) {
                mCallback?.onError(message)
            }
        })
    }

    /**
     * getData replaces mCall with the new call, so destroy cancels only the most recent request.
     */
    private fun getData(url: String) {
        mCall = MyApplication
            .retrofitInstance
            .create(ApiService::class.java)
            .getStickers(url)


        mCall?.enqueue(object : retrofit2.Callback<StickersModel> {
            override fun onResponse(
                call: Call<StickersModel>,
                response: Response<StickersModel>
            ) {
                // response.body() is null for a non-successful HTTP status, so onStickersLoaded
                // can receive null even though onError was not called.
                mCallback?.onStickersLoaded(response.body())
            }

            override fun onFailure(call: Call<StickersModel>, t: Throwable) {
                // "Server error" stands in when the Throwable carries no message.
                mCallback?.onError(t.message?: "Server error")
            }
        })
    }

    fun destroy() {
        mNetworkUtils.cancel()
        mCall?.cancel()
    }
}
