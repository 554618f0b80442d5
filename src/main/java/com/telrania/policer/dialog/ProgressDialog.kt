/*
 * A title-less dialog showing the dialog_progress layout with a message. The message sits in
 * mMessage and reaches the text view only in onAttachedToWindow, so setMessage takes effect only
 * if called before the dialog is attached.
 */
package com.telrania.policer.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView

import com.telrania.policer.R

class ProgressDialog(context: Context) : Dialog(context) {

    private var mMessage: String = "loading..."

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_progress)
    }

    fun setMessage(message: String) {
        mMessage = message
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Copies the stored message into the layout on each attach.
        findViewById<TextView>(R.id.text_message).text = mMessage
    }

}
