/*
 * Shows a full-screen page with a banner, a caption, an arrow and a QR code image, laid out in
 * code with Anko and sized from the screen width, plus a back button that finishes the activity.
 * Once the QR code view is about to be drawn, a column of four numbered hint rows is added below
 * it, indented from the QR code's on-screen position. Tapping the QR code saves its bitmap to a
 * file, asking for the write-storage permission first if it is missing. The permission result
 * comes back through onRequestPermissionsResult, which either saves or shows a failure toast.
 */
package com.alnevex.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import com.alnevex.R
import com.alnevex.helper.FileHelper
import com.alnevex.widget.drawable.ArrowsDrawable
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class QRCodeAct :baseAct() {
    /**
     * Set when the QR image view is built in getView; the pre-draw listener reads it with !! to
     * find the QR code's position and parent.
     */
    var vQrcode:View?=null
    override fun setViewData() {
        super.setViewData()
    }

    /**
     * Reads DisplayMetrics first so that the image heights and the QR code size scale with screen
     * width rather than fixed dp.
     */
    override fun getView(): View? {
        val dm = DisplayMetrics()
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(dm)
        return AnkoContext.createDelegate(this@QRCodeAct).apply {
            frameLayout {
                verticalLayout {
                    gravity = Gravity.CENTER_HORIZONTAL
                    imageView{
                        setBackgroundResource(R.mipmap.qrcode_top)
                    }.lparams {
                        width=matchParent
                        // Keeps the banner's aspect ratio tied to the screen width: a 1080 px wide
                        // screen gives 609 px.
                        height=(dm.widthPixels * 0.564f).toInt()
                    }
                    textView {
                        // The ARGB literal is larger than Int.MAX_VALUE, so Kotlin types it as
                        // Long and toInt() is needed to get the packed colour.
                        backgroundColor=0xFFF6D550.toInt()
                        text="识别二维码了解更多详情"
                        textColor=0xFF454545.toInt()
                        gravity=Gravity.CENTER
                    }.lparams{
                        width=matchParent
                        height=dip(30)
                    }
                    view {
                        // The drawable is tinted with the same yellow as the caption above it.
                        background= ArrowsDrawable().also {
                            it.setColor(0xFFF6D550.toInt())
                        }
                    }.lparams{
                        width=dip(45)
                        height=dip(21)
                        bottomMargin=dip(16)
                    }
                    vQrcode=imageView{
                        setBackgroundResource(R.mipmap.qrcode)
                        setOnClickListener {
                            requestSaveQr()
                        }
                        // once the QR code is laid out, add the step-by-step hints next to it
                        viewTreeObserver.addOnPreDrawListener(object :ViewTreeObserver.OnPreDrawListener{
                            override fun onPreDraw(): Boolean {
                                // Removed straight away so the hint column is added only once, not
                                // on every later frame.
                                viewTreeObserver.removeOnPreDrawListener(this)
                                val ctx = AnkoContext.createDelegate(this@QRCodeAct)
                                ctx.apply{
                                    verticalLayout{
                                        val location= IntArray(2)
                                        vQrcode!!.getLocationOnScreen(location)
                                        val params= LinearLayout.LayoutParams(matchParent, wrapContent)
                                        // Indents the hints relative to the QR code's x position:
                                        // a 529 px code centred on a 1080 px screen starts near x
                                        // = 275, giving a margin of 187 px.
                                        params.leftMargin= (location[0]*0.68f).toInt()
                                        layoutParams=params
                                        val padding10=dip(10)
                                        val textColor=0xFF333333.toInt()
                                        val greenColor=0xFF3CA31B.toInt()
                                        // Two span objects are made because the second hint
                                        // colours two separate ranges, and one span instance can
                                        // only cover one range in a given Spannable.
                                        val greenColorSpan1= ForegroundColorSpan(greenColor)
                                        val greenColorSpan2= ForegroundColorSpan(greenColor)
                                        textView {
                                            text="点击图片并保存图片至本地"
                                            val number=resources.getDrawable(R.mipmap.no1).apply{
                                                // setCompoundDrawables uses the drawable's bounds as
                                                // they are, so the intrinsic size must be set or the
                                                // number icon would not show.
                                                setBounds(Rect(0, 0, intrinsicWidth, intrinsicHeight))
                                            }
                                            setCompoundDrawables(number,null,null,null)
                                            setPadding(0,dip(10),0,0)
                                            compoundDrawablePadding=padding10
                                            textSize=12f
                                            setTextColor(textColor)
                                            gravity=Gravity.CENTER_VERTICAL
                                        }
                                        textView {
                                            val hint="打开微信-点击“+”-“扫一扫”"
                                            val styled= SpannableString(hint)
                                            // In the string, indices 7 to 10 cover the quoted "+"
                                            // and 11 to the end covers the last quoted label, so
                                            // both menu labels turn green.
                                            styled.setSpan(greenColorSpan1,7,10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            styled.setSpan(greenColorSpan2,11, styled.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            text=styled
                                            val number = resources.getDrawable(R.mipmap.no2).apply {
                                                setBounds(Rect(0, 0, intrinsicWidth, intrinsicHeight))
                                            }
                                            setCompoundDrawables(number, null, null, null)
                                            setPadding(0, dip(10), 0, 0)
                                            compoundDrawablePadding=padding10
                                            textSize=12f
                                            setTextColor(textColor)
                                            gravity=Gravity.CENTER_VERTICAL
                                        }
                                        textView {
                                            val hint="点击“相册”并选择保存的二维码"
                                            val styled= SpannableString(hint)
                                            // Indices 2 to 6 cover the quoted album label.
                                            styled.setSpan(greenColorSpan1,2,6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            text=styled
                                            val number = resources.getDrawable(R.mipmap.no3).apply {
                                                setBounds(Rect(0, 0, intrinsicWidth, intrinsicHeight))
                                            }
                                            setCompoundDrawables(number, null, null, null)
                                            setPadding(0, dip(10), 0, 0)
                                            compoundDrawablePadding=padding10
                                            textSize=12f
                                            setTextColor(textColor)
                                            gravity=Gravity.CENTER_VERTICAL
                                        }
                                        textView {
                                            text="成功关注微信"
                                            val number = resources.getDrawable(R.mipmap.no4).apply {
                                                setBounds(Rect(0, 0, intrinsicWidth, intrinsicHeight))
                                            }
                                            setCompoundDrawables(number, null, null, null)
                                            setPadding(0, dip(10), 0, 0)
                                            compoundDrawablePadding=padding10
                                            textSize=12f
                                            setTextColor(textColor)
                                            gravity=Gravity.CENTER_VERTICAL
                                        }
                                    }
                                }
                                // The hint column is appended to the QR code's parent layout, so
                                // it appears directly below the QR code.
                                val parent=vQrcode!!.parent as ViewGroup
                                parent.addView(ctx.view)
                                // Returning false cancels this drawing pass, so the next frame is
                                // drawn with the newly added hint column.
                                return false
                            }
                        })
                    }.lparams{
                        // Width and height use the same factor, so the QR code stays square: 529
                        // px on a 1080 px wide screen.
                        width=(dm.widthPixels * 0.49f).toInt()
                        height=(dm.widthPixels * 0.49f).toInt()
                    }
                }
                imageView{
                    setImageResource(R.mipmap.white_back_icon)
                    setOnClickListener {
                        finish()
                    }
                }.lparams{
                    width=dip(12)
                    height=dip(18)
                    // Adds the action-layout padding dimension to 10dp, so the back arrow sits
                    // lower when that padding is larger.
                    topMargin=(dip(10)+resources.getDimension(R.dimen.action_layout_padding)).toInt()
                    leftMargin=dip(16)
                }
            }
        }.view
    }

    /**
     * Request code that links the requestPermissions calls to the matching branch in
     * onRequestPermissionsResult.
     */
    val REQUEST_WRITE_STORAGE=10000
    /**
     * Entry point for the QR code tap: it saves immediately when the permission is granted,
     * otherwise it waits for the permission callback.
     */
    fun requestSaveQr() {
        val permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            //当前并没有存储权限，开始申请
            requestPermission()
        } else {
            saveImg()
        }
    }

    fun saveImg() {
        // The bitmap is loaded on the calling thread; only the file write runs on the worker
        // thread.
        val qrcode=resources.getDrawable(R.mipmap.qrcode) as BitmapDrawable
        Thread{
            val uri = FileHelper.createDataUri(this@QRCodeAct, "二维码.png")
            val file = File(uri!!.path)
            // Stays false unless compress reports success, so any exception or a failed
            // compression leads to the failure toast.
            var saved = false

            try {
                val fos = FileOutputStream(file)
                // The stream is closed whether or not compression succeeds.
                fos.use {
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    if (qrcode.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        fos.flush()
                        saved = true
                    }
                }
            } catch (ex: FileNotFoundException) {
                ex.printStackTrace()
            } catch (ex: IOException) {
                ex.printStackTrace()
                saved = false
            }

            // The toast is posted to the main looper because the result is known on the worker
            // thread.
            Handler(mainLooper).post {
                toast(if (saved) "保存成功" else "保存失败")
            }
        }.start()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode){
            REQUEST_WRITE_STORAGE -> {
                // grantResults can be empty when the request is interrupted, so the size check
                // sends that case to the failure toast instead of indexing into it.
                if (grantResults.size==1 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    saveImg()
                }else{
                    toast("权限申请失败")
                }
            }
            else ->{
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }
    /**
     * Both branches make the same request with the same request code, so whether a rationale is
     * due does not change what happens.
     */
    fun requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {//这个地方是当第一次运行的时候，如果不允许，那么下一次运行的时候执行该条语句，也就是说每次当用户禁止后还是会给他申请权限

            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_WRITE_STORAGE)

        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_WRITE_STORAGE)
        }

    }
}
