/*
 * Looks up a file URL on a Parse backend by reference code and hands it to a listener. getJsonUrl
 * configures the shared AppXML query and runs it in the background, while cancel aborts that same
 * query instance.
 */
package com.telrania.policer.networking.utils

import android.util.Log

import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery

class NetworkUtils {

    private var query: ParseQuery<ParseObject> = ParseQuery.getQuery("AppXML")

    fun getJsonUrl(mRefCode: Int, mOnJsonResponseListener: OnJsonResponseListener) {
        try {
            query.selectKeys(mutableListOf("jsonFile", "jsonChangeTag"))
            query.whereEqualTo("refCode", mRefCode)
            // The result arrives later on this callback, so the outcome reaches the caller only
            // through the listener.
            query.getFirstInBackground(object : GetCallback<ParseObject?> {
                override fun done(po: ParseObject?, e: ParseException?) {
                    if (e == null) {
                        val jsonFile: ParseFile = po!!["jsonFile"] as ParseFile
                        val link: String = jsonFile.url
                        mOnJsonResponseListener.onFetched(link, mRefCode)
                        Log.e("url", jsonFile.url)

                    } else {
                        // Every ParseException gets the same fixed message; its cause is not
                        // passed on.
                        mOnJsonResponseListener.onError("Server error")
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            // Only failures thrown while setting up or starting the query land here; background
            // failures come through done.
            mOnJsonResponseListener.onError(e.message ?: "Server error")
        }
    }

    fun cancel() {
        query.cancel()
    }

    interface OnJsonResponseListener {
        fun onFetched(url: String, refCode: Int)
        fun onError(message: String)
    }
}
