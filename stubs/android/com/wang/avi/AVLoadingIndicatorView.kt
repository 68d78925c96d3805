/*
 * Stand-in for AVLoadingIndicatorView, which no registry here serves: a plain view, seen as the solid
 * shape its layout gives it, that show() makes visible.
 */
package com.wang.avi

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AVLoadingIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun show() {
        visibility = View.VISIBLE
    }
}
