/*
 * Invoking it hands the activity's current bitmap to its presenter's onNextClick, with the
 * activity as context.
 */
package com.telrania.policer.edit

    internal class EditActivityOnCreateLambda(private val activity: EditActivity) : Function0<Unit> {
        override fun invoke() {
            onNext()
        }

        fun onNext() {
            activity.mEditPresenter.onNextClick(activity.getBitmap(), activity)
        }
    }
