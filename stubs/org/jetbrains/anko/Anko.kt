// Stand-in for Anko (org.jetbrains.anko), which no registry reached here serves: only the members
// that MainAct, CardAct and QRCodeAct call. Each builder makes the real Android view, runs its
// block on it, then adds it to its parent.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

const val matchParent = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

/** Holds the one view built in it; it attaches that view nowhere unless it sets the content view. */
interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T
    val view: View

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) =
        throw UnsupportedOperationException()

    override fun removeView(view: View) = throw UnsupportedOperationException()

    companion object {
        fun <T : Context> createDelegate(owner: T): AnkoContext<T> = AnkoContextImpl(owner, owner, false)
    }
}

class AnkoContextImpl<T>(
        override val ctx: Context,
        override val owner: T,
        private val setContentView: Boolean
) : AnkoContext<T> {
    private var built: View? = null

    override val view: View
        get() = built ?: throw IllegalStateException("No view was built in this context")

    /**
     * Unlike Anko, whose context throws when a second view is added, this stub replaces the view
     * it holds.
     */
    override fun addView(view: View, params: ViewGroup.LayoutParams?) {
        built = view
        if (setContentView) (ctx as Activity).setContentView(view)
    }
}

class _FrameLayout(ctx: Context) : FrameLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                             init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                             init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

@PublishedApi
internal val ViewManager.viewContext: Context
    get() = when (this) {
        is ViewGroup -> context
        is AnkoContext<*> -> ctx
        else -> throw IllegalArgumentException("$this is neither a ViewGroup nor an AnkoContext")
    }

@PublishedApi
internal inline fun <T : View> ViewManager.build(view: T, init: T.() -> Unit): T {
    view.init()
    if (this is ViewGroup) addView(view) else addView(view, view.layoutParams)
    return view
}

inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit): _FrameLayout = build(_FrameLayout(viewContext), init)

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): _LinearLayout =
        build(_LinearLayout(viewContext).apply { orientation = LinearLayout.VERTICAL }, init)

inline fun ViewManager.textView(init: TextView.() -> Unit): TextView = build(TextView(viewContext), init)

inline fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView = build(ImageView(viewContext), init)

inline fun ViewManager.view(init: View.() -> Unit): View = build(View(viewContext), init)

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

fun AnkoContext<*>.dip(value: Int): Int = ctx.dip(value)

var View.backgroundColor: Int
    get() = throw UnsupportedOperationException("backgroundColor can only be set")
    set(value) = setBackgroundColor(value)

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("backgroundResource can only be set")
    set(value) = setBackgroundResource(value)

/**
 * Anko gives this property no getter and throws on a read; this stub returns the current text
 * colour.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }
