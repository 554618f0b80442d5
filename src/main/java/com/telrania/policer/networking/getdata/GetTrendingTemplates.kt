/*
 * Fetches the trending-templates model for a refCode and passes the response body to an optional
 * callback. The object starts working as soon as it is built: NetworkUtils resolves refCode to a
 * URL, and that URL is then requested through Retrofit. Only onResponse reaches the callback.
 * destroy cancels both the lookup and the request.
 */
package com.telrania.policer.networking.getdata

import com.telrania.policer.MyApplication
import com.telrania.policer.networking.model.TrendingModel
import com.telrania.policer.networking.utils.ApiService
import com.telrania.policer.networking.utils.NetworkUtils
import retrofit2.Call
import retrofit2.Response

class GetTrendingTemplates(refCode: Int, private val mCallback: Callback?) {

    private val mNetworkUtils = NetworkUtils()
    private var mCall: Call<TrendingModel>? = null

    interface Callback {
        fun onTrendingTemplatesLoaded(trendingModel: TrendingModel?)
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
            }
        })
    }

    /**
     * This runs only from onFetched, with the URL resolved for this instance's refCode.
     */
    private fun getData(url: String) {
        mCall = MyApplication
            .retrofitInstance
            .create(ApiService::class.java)
            .getTrendingTemplates(url)

        mCall?.enqueue(object : retrofit2.Callback<TrendingModel> {
            override fun onResponse(
                call: Call<TrendingModel>,
                response: Response<TrendingModel>
            ) {
                // The body may be null when the server returns a non-successful status, and it is
                // forwarded unchanged.
                mCallback?.onTrendingTemplatesLoaded(response.body())
            }

            override fun onFailure(call: Call<TrendingModel>, t: Throwable) {
            }
        })
    }

    /**
     * destroy can be called before the URL arrives, because mCall is then still null and the ?.
     * call skips it.
     */
    fun destroy() {
        mNetworkUtils.cancel()
        mCall?.cancel()
    }
}
