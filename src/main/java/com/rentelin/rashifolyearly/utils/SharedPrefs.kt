/*
 * Reads and writes Boolean, String and Int values in the single private preferences file named by
 * Constants.PREFS_NAME. Each call looks the file up again from the given Context. Setters stage
 * one value in an editor and apply() it, so the getters see the new value at once while the disk
 * write finishes in the background.
 */
package com.rentelin.rashifolyearly.utils

import android.content.Context

class SharedPrefs {

    companion object{

        fun setBool(context: Context, key: String, value: Boolean){
            val pSharedPref = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
            val editor = pSharedPref.edit()
            editor.putBoolean(key,value)
            editor.apply()
        }

        // A missing key yields defaultValue
        fun getBool(context: Context, key: String, defaultValue: Boolean):Boolean {
            val pref = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
            if (pref.contains(key)) {
                return pref.getBoolean(key, defaultValue)
            }
            return defaultValue
        }


        fun setString(context: Context, key: String, value: String){
            val pSharedPref = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
            val editor = pSharedPref.edit()
            editor.putString(key,value)
            editor.apply()
        }

        // A missing key yields defaultValue
        fun  getString(context: Context, key: String, defaultValue:String):String? {
            val pref = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
            if (pref.contains(key)) {
                // The toString() call yields a non-null String even when getString returns null.
                return pref.getString(key, defaultValue).toString()
            }
            return defaultValue

        }

        fun setInt(context: Context, key: String, value: Int){
            val pSharedPref = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
            val editor = pSharedPref.edit()
            editor.putInt(key,value)
            editor.apply()
        }

        // A missing key yields defaultValue
        fun  getInt(context: Context, key: String, defaultValue:Int):Int? {
            val pref = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
            if (pref.contains(key)) {
                return pref.getInt(key, defaultValue)
            }
            return defaultValue

        }
    }
}
