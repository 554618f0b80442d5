/*
 * Loads two app lists for a screen and passes each one to the View when it arrives. Each load
 * method builds a fetcher, which starts its request as soon as it is constructed, and keeps it in
 * a field so that onDestroy can cancel whatever is still pending. Calling a load method again
 * replaces the stored fetcher, so only the newest one of each kind can still be cancelled.
 */
package com.telrania.policer.main

import com.telrania.policer.networking.getdata.GetAdApps
import com.telrania.policer.networking.getdata.GetMoreApps
import com.telrania.policer.networking.model.AdAppsModel
import com.telrania.policer.networking.model.MoreAppsModel

class MainPresenter(private val view: View) {

    companion object {
        private const val REF_CODE_MORE_APPS = 1476
        private const val REF_CODE_AD_APPS = 1872
    }

    private var mGetAdApps: GetAdApps? = null
    private var mGetMoreApps: GetMoreApps? = null


    fun loadMoreApps() {
        mGetMoreApps = GetMoreApps(REF_CODE_MORE_APPS, object: GetMoreApps.Callback {
            override fun onMoreAppsLoaded(moreAppsModel: MoreAppsModel?) {
                // A null model, or a model whose list is null, is dropped without notice, so the
                // View only ever receives a model with a list.
                if(moreAppsModel?.list != null) {
                    view.setMoreAppsAdapter(moreAppsModel)
                }
            }
        })
    }

    fun loadAdApps() {
        mGetAdApps = GetAdApps(REF_CODE_AD_APPS, object : GetAdApps.Callback {
            override fun onAdAppsLoaded(adAppsModel: AdAppsModel?) {
                if(adAppsModel?.list != null) {
                    view.onAdAppsLoaded(adAppsModel)
                }
            }
        })
    }

    interface View {
        fun setMoreAppsAdapter(moreAppsModel: MoreAppsModel)
        fun onAdAppsLoaded(adAppsModel: AdAppsModel)
    }

    fun onDestroy() {
        mGetMoreApps?.destroy()
        mGetAdApps?.destroy()
    }
}
