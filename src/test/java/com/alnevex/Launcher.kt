/*
 * Builds the package's launch activity from its launch intent, then prints the activity's class
 * name and the last URL loaded by the first shown WebView in its view tree.
 */
package com.alnevex

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as Android's launcher does, under Robolectric, its host here. Not a test: the
 * README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup() runs create, start, resume and makes the activity visible, so isShown can hold
        // before the search.
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        println("Showing: ${activity.javaClass.name}")
        println("Loaded: ${shadowOf(visibleWeb(activity.window.decorView)).lastLoadedUrl}")
    }

    /**
     * Searches depth first, skipping any subtree whose root isShown rejects: a hidden, gone or
     * detached view, or one with a hidden ancestor.
     */
    private fun visibleWeb(view: View): WebView? = when {
        !view.isShown -> null
        view is WebView -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { visibleWeb(view.getChildAt(it)) }
        else -> null
    }
}
