/*
 * Forwards the activity's bitmap and the activity itself to the presenter's onSaveClick.
 */
package com.telrania.policer.stickers

internal class SaveButtonAction(private val activity: StickersActivity) : () -> Unit {
    override fun invoke() {
        activity.mStickersPresenter.onSaveClick(activity.getBitmap(), activity)
    }
}
