/*
 * A non-cancelable progress dialog that puts its message in tvMsg, falling back to the pls_wait_
 * string when the message is null or empty.
 */
package com.teldevia.base

import android.content.Context
import android.text.TextUtils
import android.widget.TextView

class DProgressDialog : BaseDialog {
    var message: String?

    constructor(context: Context, msg: String?) : super(context, false) {
        this.message = msg
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_progress
    }

    override fun initView() {
        val tv = findViewById<TextView>(R.id.tvMsg)
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.pls_wait_)
        }
        tv?.text = message


    }


}
