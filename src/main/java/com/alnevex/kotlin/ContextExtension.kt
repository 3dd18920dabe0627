/*
 * Inflates a layout resource into a parentless View for this Context.
 */
package com.alnevex.kotlin

import android.content.Context
import android.view.View

fun Context.inflat(viewID:Int):View{
    return View.inflate(this, viewID, null)
}
