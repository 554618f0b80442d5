/*
 * Fetches the borders model for a refCode and reports the result to a required, non-null callback.
 * The request starts during construction. NetworkUtils turns refCode into a URL, and onFetched
 * then enqueues a Retrofit call to that URL. Lookup errors and transport failures both go to
 * onError, while destroy cancels whichever stage is active.
 */
package com.telrania.policer.networking.getdata

import com.telrania.policer.MyApplication
import com.telrania.policer.networking.model.BordersModel
import com.telrania.policer.networking.utils.ApiService
import com.telrania.policer.networking.utils.NetworkUtils
import retrofit2.Call
import retrofit2.Response

class GetBorders(refCode: Int, callback: Callback) {

    private val mNetworkUtils = NetworkUtils()
    private var mCall: Call<BordersModel>? = null

    interface Callback {
        fun onBordersLoaded(bordersModel: BordersModel?)
        fun onError(message: String)
    }

    init {
        getJsonObject(refCode)
    }

    /**
     * This callback is non-nullable, so every result and error is delivered without a null check.
     */
    private val mCallback: Callback = callback

    private fun getJsonObject(refCode: Int) {
        mNetworkUtils.getJsonUrl(refCode, object: NetworkUtils.OnJsonResponseListener {
            override fun onFetched(url: String, refCode: Int) {
                getData(url)
            }

            override fun onError(message: String) {
                mCallback.onError(message)
            }
        })
    }

    private fun getData(url: String) {
        mCall = MyApplication
            .retrofitInstance
            .create(ApiService::class.java)
            .getBorders(url)


        // enqueue runs the request asynchronously; onResponse or onFailure fires later, unless the
        // call is cancelled first.
        mCall?.enqueue(object : retrofit2.Callback<BordersModel> {
            override fun onResponse(
                call: Call<BordersModel>,
                response: Response<BordersModel>
            ) {
                // A null argument here means the HTTP response was not successful or had no body.
                mCallback.onBordersLoaded(response.body())
            }

            override fun onFailure(call: Call<BordersModel>, t: Throwable) {
                // A failure without a message is reported as "Server error".
                mCallback.onError(t.message?: "Server error")
            }
        })
    }

    fun destroy() {
        mNetworkUtils.cancel()
        mCall?.cancel()
    }
}
