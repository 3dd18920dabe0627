/*
 * Shorthand setters for a View's visibility: GONE, VISIBLE or INVISIBLE.
 */
package com.alnevex.kotlin

import android.view.View

fun View.gone(){
    this.visibility =View.GONE
}

fun View.visible(){
    this.visibility =View.VISIBLE
}

fun View.invisible(){
    this.visibility =View.INVISIBLE
}
