/*
 * Holds app-wide settings in a companion object, read as Constants.X; the var entries can be
 * reassigned at runtime.
 */
package com.rentelin.rashifolyearly.utils

class Constants {
    companion object {

        val ADMOB_APP_ID:String ="ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX"
        val ADMOB_INTERESTITIAL_ID:String="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        val ADMOB_NATIVE_ID:String="ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY"

        //App specific Constants
        var APP_NAME:String="এ বছরের রাশিফল"
        var PREFS_NAME:String = "appData"
        var SPLASH_TIME:Int = 3000
        var VOLLEY_REQUEST_TIME:Int = 20000

        var interestitialDelay:Int=0
        var interestitialShowAfter:Int=4


        var CATEGORY:String="রাশিফল_২০২০"
        var MAIN_URL:String="https://rf.server.example/"
        /**
         * Built once from MAIN_URL when the companion initializes, so later changes to MAIN_URL do
         * not reach it.
         */
        var BASE_URL:String=MAIN_URL+"api/all/postes?cat_slug="
    }
}
