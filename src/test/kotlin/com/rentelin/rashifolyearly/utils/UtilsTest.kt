/*
 * Exercises the SharedPrefs and Utils helpers against the Robolectric application and a bare
 * Activity. The preference test reads an int back both through SharedPrefs and straight from the
 * file named Constants.PREFS_NAME, which fixes where values are stored. The header test shows the
 * Authorization value is the stored token type and access token joined by one space. The dialog
 * test checks that the loader ignores back while the alert closes on its neutral Okay button.
 */
package com.rentelin.rashifolyearly.utils

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.rentelin.rashifolyearly.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun sharedPrefsKeepValuesAndGiveTheDefaultForAMissingKey() {
        SharedPrefs.setBool(context, "bool", true)
        SharedPrefs.setString(context, "string", "text")
        SharedPrefs.setInt(context, "int", 7)

        assertEquals(true, SharedPrefs.getBool(context, "bool", false))
        assertEquals("text", SharedPrefs.getString(context, "string", ""))
        assertEquals(7, SharedPrefs.getInt(context, "int", 0))
        assertEquals(7, context.getSharedPreferences(Constants.PREFS_NAME, 0).getInt("int", 0))

        // A missing key returns whatever default is passed, true included, so the default is not
        // fixed at false.
        assertEquals(true, SharedPrefs.getBool(context, "missing", true))
        assertEquals("default", SharedPrefs.getString(context, "missing", "default"))
        assertEquals(5, SharedPrefs.getInt(context, "missing", 5))
    }

    @Test
    fun headerCarriesTheStoredToken() {
        val json = mapOf("Content-Type" to "application/json", "Accept" to "application/json")
        // With neither token key stored, the Authorization value is a lone space, the two empty
        // parts joined.
        assertEquals(json + ("Authorization" to " "), Utils.getHeader(context))

        SharedPrefs.setString(context, "PASSPORT_TOKEN_TYPE", "Bearer")
        SharedPrefs.setString(context, "PASSPORT_ACCESS_TOKEN", "abc")
        assertEquals(json + ("Authorization" to "Bearer abc"), Utils.getHeader(context))
    }

    @Test
    fun loaderStaysAndAlertClosesOnOkay() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // No view has focus here; the call only has to complete without throwing.
        Utils.hideKeyboard(activity)

        val loader = Utils.showLoader(activity)
        assertTrue(loader.findViewById<View>(R.id.loader).isShown)
        loader.onBackPressed()
        // Back leaves the loader open, so only the code that opened it can close it.
        assertTrue(loader.isShowing)

        Utils.showAlert(activity, "Title", "Text")
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Title", alert.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text)
        assertEquals("Text", alert.findViewById<TextView>(android.R.id.message)!!.text)
        val okay = alert.getButton(DialogInterface.BUTTON_NEUTRAL)
        assertEquals("Okay", okay.text)
        okay.performClick()
        // Idling lets the dismissal that the click queues run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(alert.isShowing)
    }
}
