/*
 * Fetches the background-category model for a refCode and reports either the model or an error
 * message to an optional callback. The constructor has NetworkUtils resolve refCode to a URL.
 * onFetched then builds a Retrofit call to that URL and enqueues it. Errors from both stages go to
 * the same Callback.onError.
 */
package com.telrania.policer.networking.getdata

import com.telrania.policer.MyApplication
import com.telrania.policer.networking.model.BgCategoryModel
import com.telrania.policer.networking.utils.ApiService
import com.telrania.policer.networking.utils.NetworkUtils
import retrofit2.Call
import retrofit2.Response

class GetBackgroundsCategory(refCode: Int, private val mCallback: Callback?) {

    private val mNetworkUtils = NetworkUtils()
    private var mCall: Call<BgCategoryModel>? = null

    interface Callback {
        fun onBackgroundsLoaded(bgCategoryModel: BgCategoryModel?)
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

    private fun getData(url: String) {
        // mCall is kept so that destroy can cancel it. It stays null until a URL arrives, and the
        // ?. calls allow for that.
        mCall = MyApplication
            .retrofitInstance
            .create(ApiService::class.java)
            .getBackgrounds(url)


        mCall?.enqueue(object : retrofit2.Callback<BgCategoryModel> {
            override fun onResponse(
                call: Call<BgCategoryModel>,
                response: Response<BgCategoryModel>
            ) {
                // A non-successful HTTP response still arrives here, with a null body, and is
                // reported as a load rather than as an error.
                mCallback?.onBackgroundsLoaded(response.body())
            }

            override fun onFailure(call: Call<BgCategoryModel>, t: Throwable) {
                // A Throwable without a message is reported as "Server error", so onError always
                // gets a non-null string.
                mCallback?.onError(t.message?: "Server error")
                call.cancel()
            }
        })
    }

    fun destroy() {
        mNetworkUtils.cancel()
        mCall?.cancel()
    }
}
