/*
 * Tests QRCodeAct's layout and its save-on-tap flow under Robolectric. The layout is a column of
 * hint, arrow, code and numbered hints. A tap writes the code as a PNG to liebaodaikuan/Data in
 * external storage, whether WRITE_EXTERNAL_STORAGE is granted up front or only after a request.
 * Each result is read from the latest toast and from the file's first bytes. The toast can arrive
 * after the tap returns, so toastAfterSaving polls the main looper for it.
 */
package com.alnevex

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alnevex.ui.QRCodeAct
import com.alnevex.widget.drawable.ArrowsDrawable
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class QRCodeActTest {
    private val act = Robolectric.buildActivity(QRCodeAct::class.java).setup().get()
    private val saved = File(Environment.getExternalStorageDirectory(), "liebaodaikuan/Data/二维码.png")

    /**
     * Sleeps 20 ms and idles the main looper in turn, so work posted from another thread gets run;
     * after 10 seconds with no toast it returns null.
     */
    private fun toastAfterSaving(): String? {
        val deadline = System.currentTimeMillis() + 10_000
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun assertSavedPng() {
        assertEquals("保存成功", toastAfterSaving())
        // The file must begin with the PNG signature's first four bytes: 0x89, then P, N, G.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()),
            saved.readBytes().copyOf(4))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun showsBannerHintArrowCodeAndThenTheNumberedHints() {
        // The code view's parent is the column; its children 1, 2 and 4 are the hint, the arrow
        // and the list of numbered hints.
        val column = act.vQrcode!!.parent as LinearLayout
        val hint = column.getChildAt(1) as TextView
        assertEquals("识别二维码了解更多详情", hint.text.toString())
        val arrow = column.getChildAt(2).background as ArrowsDrawable
        // In a 45 by 21 bitmap the triangle spans the top row and narrows to x = 22.5 at the
        // bottom. At y = 19 it covers only about x 20 to 25, so (2,19) and (42,19) stay
        // transparent while (22,1) and (2,0) are filled.
        val bitmap = Bitmap.createBitmap(45, 21, Bitmap.Config.ARGB_8888)
        arrow.setBounds(0, 0, 45, 21)
        arrow.draw(Canvas(bitmap))
        assertEquals(0xFFF6D550.toInt(), bitmap.getPixel(22, 1))
        assertEquals(0xFFF6D550.toInt(), bitmap.getPixel(2, 0))
        assertEquals(0, bitmap.getPixel(2, 19))
        assertEquals(0, bitmap.getPixel(42, 19))
        val hints = column.getChildAt(4) as ViewGroup
        assertEquals(listOf("点击图片并保存图片至本地", "打开微信-点击“+”-“扫一扫”", "点击“相册”并选择保存的二维码", "成功关注微信"),
            (0 until hints.childCount).map { (hints.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    fun tapWithPermissionSavesTheCode() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        act.vQrcode!!.performClick()
        assertSavedPng()
    }

    @Test
    fun saveThatCannotWriteTheFileSaysSo() {
        // Writing a file inside a directory with the target's name leaves a directory in the PNG's
        // place, so writing the PNG fails and the failure toast is expected.
        File(saved, "kept").apply { parentFile!!.mkdirs() }.writeText("x")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        act.vQrcode!!.performClick()
        assertEquals("保存失败", toastAfterSaving())
    }

    @Test
    fun tapWithoutPermissionAsksAndSavesOnceGranted() {
        act.vQrcode!!.performClick()
        // Without the grant, the tap only requests the permission; the test then feeds a granted
        // result back by hand with the same request code.
        val request = shadowOf(act).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertSavedPng()
    }

    @Test
    fun refusedOrDismissedRequestSavesNothing() {
        // Both a denied result and an empty one, as for a dismissed request, must give the failure
        // toast; reset clears the last round's toast so each round checks its own.
        for (results in listOf(intArrayOf(PackageManager.PERMISSION_DENIED), intArrayOf())) {
            ShadowToast.reset()
            act.onRequestPermissionsResult(act.REQUEST_WRITE_STORAGE, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), results)
            assertEquals("权限申请失败", ShadowToast.getTextOfLatestToast())
        }
        assertTrue(!saved.exists())
    }
}
