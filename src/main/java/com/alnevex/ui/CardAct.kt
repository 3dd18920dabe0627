/*
 * Screen that loads Constant.CARD_URL in a WebView and has a back label that closes it; baseAct
 * sets card_layout as content, then calls setViewData.
 */
package com.alnevex.ui

import android.graphics.Rect
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.alnevex.R
import com.alnevex.app.Constant
import org.jetbrains.anko.dip

class CardAct:baseAct(){

    override fun getViewId(): Int {
        return R.layout.card_layout
    }

    var vWeb:WebView?=null
    override fun setViewData() {
        super.setViewData()
        vWeb = findViewById(R.id.web)
        vWeb?.loadUrl(Constant.CARD_URL)

        val back=findViewById<TextView>(R.id.back)

        val arrows = resources.getDrawable(R.mipmap.white_back_icon)
        // Explicit bounds are needed because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws nothing without them; here 12 by 18 dp.
        arrows.bounds = Rect(0, 0, dip(12), dip(18))
        back.setCompoundDrawables(arrows,null,null,null)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
    }

}
