/*
 * Builds a GetMoreApps with a fixed reference code and a callback, and hands any non-null
 * MoreAppsModel it reports to the View; a null result is dropped without notice.
 */
package com.telrania.policer.share

import com.telrania.policer.networking.getdata.GetMoreApps
import com.telrania.policer.networking.model.MoreAppsModel

class SharePresenter(private val view: View) {
    companion object {
        private const val REFERENCE_CODE_MORE_APPS_SECOND_PART = 1477
    }
    /**
     * Null until loadMoreApps runs, in which case onDestroy does nothing.
     */
    private var mGetMoreApps: GetMoreApps? = null
    interface View {
        fun setMoreAppsAdapter(moreAppsModel: MoreAppsModel)
    }
    fun loadMoreApps() {
        mGetMoreApps = GetMoreApps(REFERENCE_CODE_MORE_APPS_SECOND_PART, object: GetMoreApps.Callback {
            override fun onMoreAppsLoaded(moreAppsModel: MoreAppsModel?) {
                if (moreAppsModel != null) {
                    view.setMoreAppsAdapter(moreAppsModel)
                }
            }
        })
    }
    fun onDestroy() {
        mGetMoreApps?.destroy()
    }
}
