/*
 * Drives MainAct under Robolectric through its tab row and personal-centre rows. It checks which
 * of the three pages is shown, which URLs the two WebViews load and which activities get started.
 * It also checks CardAct's back button and the view helpers from com.alnevex.kotlin. JUnit makes a
 * new instance for each test, so the act field builds a fresh activity every time.
 */
package com.alnevex

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.alnevex.app.Constant
import com.alnevex.kotlin.gone
import com.alnevex.kotlin.inflat
import com.alnevex.kotlin.invisible
import com.alnevex.kotlin.visible
import com.alnevex.ui.CardAct
import com.alnevex.ui.MainAct
import com.alnevex.ui.QRCodeAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActTest {
    private val act = Robolectric.buildActivity(MainAct::class.java).setup().get()
    private val pages get() = act.pages!!

    /**
     * Clicks the tab row's child views, so each tap goes through the indicator's click listeners
     * rather than calling MainAct directly.
     */
    private fun tap(tab: Int) = act.findViewById<ViewGroup>(R.id.tabs_tabview)!!.getChildAt(tab).performClick()

    private fun web(id: Int) = act.findViewById<WebView>(id)!!

    /**
     * Expects exactly three pages in order, with only the named one VISIBLE and the rest GONE; for
     * example, assertShown(2) wants [GONE, GONE, VISIBLE].
     */
    private fun assertShown(page: Int) =
        assertEquals(listOf(0, 1, 2).map { if (it == page) View.VISIBLE else View.GONE }, pages.map { it.visibility })

    @Test
    fun startShowsPage1AndBuildsTheOthersHidden() {
        assertEquals(3, act.findViewById<ViewGroup>(R.id.child_content)!!.childCount)
        assertShown(0)
        assertEquals(Constant.PAGE_1_URL, shadowOf(web(R.id.page1_web)).lastLoadedUrl)
        assertEquals(Constant.PAGE_2_URL, shadowOf(web(R.id.page2_web)).lastLoadedUrl)
    }

    @Test
    fun tabsSwitchPagesAndReloadTheWebPages() {
        tap(2)
        assertShown(2)
        // Blanking the WebView first means the URL seen after the next tap can only come from the
        // activity loading it again.
        web(R.id.page2_web).loadUrl("about:blank")
        tap(1)
        assertShown(1)
        assertEquals(Constant.PAGE_2_URL, shadowOf(web(R.id.page2_web)).lastLoadedUrl)
        tap(0)
        assertShown(0)
        // Tapping the tab already on show must still reload page 1, so this depends on the
        // indicator passing on taps of the selected tab.
        web(R.id.page1_web).loadUrl("about:blank")
        tap(0)
        assertShown(0)
        assertEquals(Constant.PAGE_1_URL, shadowOf(web(R.id.page1_web)).lastLoadedUrl)
    }

    @Test
    fun personalCentreQuickApplyGoesToPage1() {
        tap(2)
        act.layout1!!.performClick()
        assertShown(0)
    }

    @Test
    fun personalCentreCardOpensCardActThatBackCloses() {
        tap(2)
        act.layout2!!.performClick()
        val intent = shadowOf(act).nextStartedActivity
        assertEquals(CardAct::class.java.name, intent.component!!.className)
        val card = Robolectric.buildActivity(CardAct::class.java, intent).setup().get()
        assertEquals(Constant.CARD_URL, shadowOf(card.findViewById<WebView>(R.id.web)).lastLoadedUrl)
        val back = card.findViewById<TextView>(R.id.back)!!
        val density = card.resources.displayMetrics.density
        // The back arrow's drawable must measure 12 by 18 dp, converted to pixels by truncating as
        // dip does; at density 1.5 that is 18 by 27 px.
        assertEquals((12 * density).toInt() to (18 * density).toInt(),
            back.compoundDrawables[0].bounds.let { it.width() to it.height() })
        back.performClick()
        assertTrue(card.isFinishing)
    }

    @Test
    fun personalCentreNoticeOpensQRCodeAct() {
        tap(2)
        act.layout3!!.performClick()
        assertEquals(QRCodeAct::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    @Test
    fun helpersInflateWithoutParamsAndSetVisibility() {
        // inflat must return the layout's root, here a WebView, with no layout params attached.
        val view = act.inflat(R.layout.home_page1)
        assertTrue(view is WebView)
        assertNull(view.layoutParams)
        view.gone()
        assertEquals(View.GONE, view.visibility)
        view.invisible()
        assertEquals(View.INVISIBLE, view.visibility)
        view.visible()
        assertEquals(View.VISIBLE, view.visibility)
    }
}
