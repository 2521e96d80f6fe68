/*
 * Sends an HTTP GET to a remote auth endpoint and reports the subscription result exactly once
 * through the abstract isHami callback. check builds the query from fixed service parameters plus
 * the OS release and device model. The response text is then parsed for subNo and subType tags,
 * and any missing tag reports false.
 */
package com.teldevia.android.hami

import android.os.Build
import android.text.TextUtils
import com.drateza.obj.KHttpGetString
import com.teldevia.android.MyApplication
import com.teldevia.android.R

abstract class KHamiChecker {
    val tag = KHamiChecker::class.simpleName
    abstract fun isHami(isHami: Boolean)

    /**
     * Guards the parsing in check: both opening tags must be present, or the split(...)[1] lookups
     * there would have no element.
     */
    private fun hasSubscriptionTags(s: String?): Boolean {

        if (TextUtils.isEmpty(s)) return false
        return s != null && s.contains("<subNo>") && s.contains("<subType>")

    }

    fun check() {
        val url = StringBuilder(MyApplication.appContext.getString(R.string.hami_url))
        url.append("&os=android" + Build.VERSION.RELEASE)
        url.append("&device=" + Build.MODEL)
        object : KHttpGetString(url.toString()) {
            override fun onPostExecute(s: String?) {
                if (!hasSubscriptionTags(s)) {
                    isHami(false)
                    return
                }
                // Takes the text between the first opening tag and the next closing tag, e.g.
                // "<subNo>0912</subNo><subType>41</subType>" gives subNo 0912 and subType 41,
                // which reports true.
                val subNo = s!!.split("<subNo>")[1].split("</subNo>")[0]
                val subType = s.split("<subType>")[1].split("</subType>")[0]
                if (subType != "41") {
                    isHami(false)
                } else if (subNo.endsWith("*")) {
                    isHami(false)
                } else
                    isHami(true)
            }
        }.execute()
    }
}
