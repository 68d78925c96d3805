/*
 * Stand-in for Toasty, which no registry here serves: only the calls the app makes, each a plain
 * Toast of the message.
 */
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {
    fun warning(context: Context, message: CharSequence): Toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)

    fun error(context: Context, message: CharSequence): Toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
}
