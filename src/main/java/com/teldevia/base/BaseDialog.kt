/*
 * Builds a title-less dialog with a transparent window background, whose layout comes from the
 * subclass, and runs view setup only once the dialog is shown. The constructor prepares the window
 * before setting content. show() checks the process-wide isRunning flag, so nothing appears while
 * the activity is paused.
 */
package com.teldevia.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import androidx.annotation.LayoutRes

abstract class BaseDialog : Dialog {

    private var allowCancel:Boolean = false

    var mCancelable:Boolean
        get() = allowCancel
        set(value) {
            allowCancel = value
        }

    constructor(context:Context,cancelable:Boolean):this(context){
        allowCancel = cancelable
        setCancelable(allowCancel)
        setCanceledOnTouchOutside(allowCancel)
    }

    constructor(context: Context) : super(context) {
        initWindow()
        setContentView(getLayoutRes())
    }

    @LayoutRes
    protected abstract fun getLayoutRes():Int

    private fun initWindow() {
        setCanceledOnTouchOutside(allowCancel)// 触摸屏幕区域外进行关闭

        setCancelable(allowCancel)
        // This call only takes effect before content is set, which is why initWindow runs ahead of
        // setContentView in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun show() {
        if (!isRunning)
            return
        super.show()
        // initView runs after super.show() on every show call, so subclasses can refresh their
        // views each time the dialog opens.
        initView()
    }

    protected abstract fun initView()


}
