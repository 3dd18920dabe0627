/*
 * Builds a three-page home screen whose pages are stacked in one FrameLayout, with only the
 * current page visible. The first two pages are inflated from layouts and each loads a fixed URL
 * into its WebView. The third, a personal-centre card, is built in code with Anko, with sizes
 * scaled from the screen width. The tab indicator reports selections to onTabSelected, which swaps
 * visibility and reloads the matching WebView. Clicks on the third page's three rows come back
 * through onClick. pages is filled only in setViewData, so a tab callback that arrives before that
 * throws on the !! dereference.
 */
package com.alnevex.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import com.alnevex.R
import com.alnevex.app.Constant
import com.yinglan.alphatabs.AlphaTabsIndicator
import com.yinglan.alphatabs.OnTabChangedListner
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class MainAct : baseAct(), OnTabChangedListner, View.OnClickListener {

    override fun getViewId(): Int = R.layout.activity_main
    var vTab: AlphaTabsIndicator? = null
    var vChildLayout: FrameLayout? = null

    /**
     * Hides the old page and shows the new one only when they differ. Reselecting tab 0 or 1 still
     * calls loadUrl again, so it refreshes that page. Tab 2 reloads nothing, and an index outside
     * 0..2 throws from the array lookup.
     */
    override fun onTabSelected(tabNum: Int) {
        val page = pages!![tabNum]
        if (page != currPage) {
            currPage?.visibility = View.GONE
            currPage = page
            currPage?.visibility = View.VISIBLE
        }
        when (tabNum) {
            0 -> page.findViewById<WebView>(R.id.page1_web).loadUrl(Constant.PAGE_1_URL)
            1 -> page.findViewById<WebView>(R.id.page2_web).loadUrl(Constant.PAGE_2_URL)
        }
    }

    /**
     * Every tab switch is allowed.
     */
    override fun canChangePage(index: Int): Boolean {
        return true
    }

    /**
     * Starts as p1 in setViewData, matching p1 being the only page left visible.
     */
    var currPage: View? = null
    var pages: Array<View>? = null
    /**
     * These rows are kept so onClick can tell them apart by reference.
     */
    var layout1: View? = null
    var layout2: View? = null
    var layout3: View? = null

    override fun setViewData() {
        vChildLayout = findViewById(R.id.child_content)
        vTab = findViewById(R.id.tabs_tabview)
        vTab?.setOnTabChangedListner(this)

        // Inflated with no parent, so its layout params come later from addView into vChildLayout.
        val p1 = View.inflate(this, R.layout.home_page1, null);
        currPage = p1
        val webView = p1.findViewById<WebView>(R.id.page1_web)
        webView.loadUrl(Constant.PAGE_1_URL)

        val p2 = View.inflate(this, R.layout.home_page2, null);
        val webView2 = p2.findViewById<WebView>(R.id.page2_web)
        webView2.loadUrl(Constant.PAGE_2_URL)
        p2.visibility = View.GONE

        // The last argument is false, so the built view is not set as the content view; it is
        // taken from .view and added to vChildLayout by hand.
        val anko = AnkoContextImpl<MainAct>(this@MainAct, this@MainAct, false)
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm);
        val screenW = dm.widthPixels
        // For a 1080 px wide screen: viewW is 950, viewH is 925 and viewLM is 64. That leaves
        // roughly equal side margins around the card.
        val viewW = (screenW * 0.88f).toInt()
        val viewH = (viewW * 0.974f).toInt()
        val viewLM = (screenW * 0.06f).toInt()

        //first layout
        val firstLayoutTM = (viewH * 0.1835f).toInt()
        // With viewH 925 and viewW 950: the first row sits 169 px down and later rows 80 px apart.
        // Rows have a 34 px inset, so layoutW is 882 px. layoutH is 143 px because it is taken
        // from viewW, not viewH.
        val itemLayoutTM=(viewH*0.087f).toInt()
        val layoutLM = (viewW * 0.036f).toInt()
        val layoutW = viewW - layoutLM * 2
        val layoutH = (viewW * 0.1515).toInt()
        // A 26 dp horizontal padding, converted to pixels, shared by all three rows.
        val padding = anko.dip(26)
        //创建个人中心页面
        val p3 = anko.apply {
            frameLayout {
                frameLayout {
                    backgroundColor = Color.BLACK
                    // The top padding pushes the title below the status area, while the bar height
                    // comes from action_bar_height.
                    setPadding(0, resources.getDimensionPixelOffset(R.dimen.action_layout_padding), 0, 0)
                    textView {
                        text = "个人中心"
                        textColor = Color.WHITE
                        gravity = Gravity.CENTER_VERTICAL
                        textSize = 16f
                    }.lparams(width = wrapContent, height = matchParent) {
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
                }.lparams {
                    width = matchParent
                    height = resources.getDimensionPixelOffset(R.dimen.action_bar_height)
                }
                // This background belongs to the outer frame, behind both the title bar and the
                // card.
                backgroundResource = R.mipmap.page3_backgrou
                verticalLayout {
                    backgroundResource = R.mipmap.root_background
                    //创建rightBlackDrawable
                    val rightBlackDrawable = resources.getDrawable(R.mipmap.black_right_arrows)
                    // One drawable instance with fixed bounds serves as the right arrow on both
                    // layout1 and layout2.
                    rightBlackDrawable.setBounds(Rect(0, 0, rightBlackDrawable.intrinsicWidth, rightBlackDrawable.intrinsicHeight))
                    //创建drawablePadding
                    val drawablePadding = dip(8)
                    //创建item1
                    layout1 = textView {
                        val drawable = resources.getDrawable(R.mipmap.shengqing)
                        drawable.setBounds(Rect(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight))
                        setCompoundDrawables(drawable, null, rightBlackDrawable, null)
                        setPadding(padding, 0, padding, 0)
                        setCompoundDrawablePadding(drawablePadding)
                        backgroundResource = R.drawable.item_bg
                        gravity = Gravity.CENTER_VERTICAL
                        textColor = 0xFF333333.toInt()
                        // owner is this activity, so the click arrives in onClick.
                        setOnClickListener(owner)
                        text = "快速申请"
                    }.lparams(width = layoutW, height = layoutH) {
                        topMargin = firstLayoutTM
                        leftMargin = layoutLM
                    }

                    layout2 = textView {
                        val drawable = resources.getDrawable(R.mipmap.yinhangka);
                        drawable.setBounds(Rect(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight));
                        setCompoundDrawables(drawable, null, rightBlackDrawable, null)
                        setPadding(padding, 0, padding, 0)
                        setCompoundDrawablePadding(drawablePadding);
                        textSize = 14f
                        setPadding(padding, 0, padding, 0)
                        gravity = Gravity.CENTER_VERTICAL
                        backgroundResource = R.drawable.item_bg
                        textColor = 0xFF333333.toInt();
                        setOnClickListener(owner)
                        text = "申请信用卡"
                    }.lparams(width = layoutW, height = layoutH) {
                        topMargin = itemLayoutTM
                        leftMargin = layoutLM
                    }

                    //创建item3
                    layout3 = frameLayout {
                        setPadding(padding, 0, padding, 0)
                        backgroundResource = R.drawable.item_bg
                        setOnClickListener(owner)
                        textView {
                            //创建item3左边内容
                            val tongzhiDrawable = resources.getDrawable(R.mipmap.tongzhi)
                            tongzhiDrawable.setBounds(Rect(0, 0, tongzhiDrawable.intrinsicWidth, tongzhiDrawable.intrinsicHeight))
                            setCompoundDrawables(tongzhiDrawable, null, null, null)
                            setCompoundDrawablePadding(drawablePadding)
                            gravity = Gravity.CENTER_VERTICAL
                            textSize = 14f
                            textColor = 0xFF333333.toInt()
                            text = "开启微信通知服务"
                        }.lparams(width = matchParent, height = matchParent)
                        //hintText
                        textView {
                            //创建item3右边提示
                            val rightRedDrawable = resources.getDrawable(R.mipmap.red_right_arrows)
                            rightRedDrawable.setBounds(Rect(0, 0, rightRedDrawable.intrinsicWidth, rightRedDrawable.intrinsicHeight))
                            textColor=Color.RED
                            textSize=10f
                            setCompoundDrawables(null, null, rightRedDrawable, null)
                            text ="有机会获得现金红包"
                        }.lparams(width = wrapContent, height = wrapContent){
                            gravity= Gravity.CENTER_VERTICAL or Gravity.RIGHT
                        }
                    }.lparams {
                        width = layoutW
                        height = layoutH
                        topMargin = itemLayoutTM
                        leftMargin = layoutLM
                    }
                }.lparams {
                    width = viewW
                    height = viewH
                    // Places the card 50 dp below the action bar height.
                    topMargin =  resources.getDimensionPixelOffset(R.dimen.action_bar_height) +
                            dip(50)
                    leftMargin = viewLM
                }
            }
        }.view
        // Hidden so that only p1 shows at start.
        p3.visibility = View.GONE
        // Array position equals tab index, which onTabSelected relies on.
        pages = arrayOf(p1, p2, p3);
        //add
        vChildLayout?.addView(p1, FrameLayout.LayoutParams(matchParent, matchParent))
        vChildLayout?.addView(p2, FrameLayout.LayoutParams(matchParent, matchParent))
        vChildLayout?.addView(p3, FrameLayout.LayoutParams(matchParent, matchParent))
    }

    override fun onClick(v: View?) {
        // Matches by reference against the stored rows. The first row clicks the first tab view
        // instead of opening a screen, and the other two start CardAct and QRCodeAct.
        when (v) {
            layout1 -> vTab?.getTabView(0)?.callOnClick();
            layout2 -> {
                val i = Intent(this,CardAct::class.java)
                startActivity(i);
            }
            layout3 -> {
                val i = Intent(this,QRCodeAct::class.java)
                startActivity(i);
            }
        }
    }

}
