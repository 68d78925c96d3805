/*
 * Static helpers for Android screens: hiding the soft keyboard, showing a blocking loader dialog,
 * showing a one-button alert and building JSON request headers. All are companion functions that
 * keep no state; only the header builder reads stored values, namely the token type and access
 * token from SharedPrefs.
 */
package com.rentelin.rashifolyearly.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import com.rentelin.rashifolyearly.R
import com.wang.avi.AVLoadingIndicatorView

class Utils {

    companion object {

        /**
         * When no view has focus, a new View's window token is used instead; any exception is
         * swallowed, so callers never see a failure.
         */
        fun hideKeyboard(activity: Activity) {
            try {
                val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
            } catch (e: Exception) {
            }
        }

        /**
         * The dialog is not cancelable, so the caller must keep the returned Dialog and dismiss
         * it.
         */
        fun showLoader(context: Context) : Dialog {
            val builder = AlertDialog.Builder(context)
            builder.setCancelable(false)
            val inflater = LayoutInflater.from(context)
            val dialogView = inflater.inflate(R.layout.layout_loader, null)
            builder.setView(dialogView)
            val dialogLoader = builder.create()
            // The title feature is requested before show() so the dialog never builds a title
            // area.
            dialogLoader.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The transparent window background leaves only the inflated loader layout visible.
            dialogLoader.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogView.findViewById<AVLoadingIndicatorView>(R.id.loader).show()
            dialogLoader.show()
            return dialogLoader
        }

        fun showAlert(mContext: Context, title: String, msg: String) {
            val alertDialog : AlertDialog = AlertDialog.Builder(mContext).create()
            alertDialog.setTitle(title)
            alertDialog.setMessage(msg)
            // The inner lambda is only created, never invoked; the button press closes the dialog by itself.
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Okay") { dialogInterface, _ -> { dialog: DialogInterface, _: Int -> dialog.dismiss() } }
            alertDialog.show()
        }

        fun getHeader(mContext: Context): HashMap<String, String> {
            // Joins type and token with one space, e.g. "Bearer" and "abc" give "Bearer abc"; when
            // both are unset the value is a lone space.
            val authorization = SharedPrefs.getString(mContext, "PASSPORT_TOKEN_TYPE", "") + " " + SharedPrefs.getString(mContext, "PASSPORT_ACCESS_TOKEN", "")
            val headers = HashMap<String, String>()
            headers["Content-Type"] = "application/json"
            headers["Accept"] = "application/json"
            headers["Authorization"] = authorization
            return headers
        }

    }

}
