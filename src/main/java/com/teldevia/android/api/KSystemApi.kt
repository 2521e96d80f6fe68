/*
 * Requests the system configuration for this device, stores parts of it through SPman and passes
 * the first data entry plus a debug summary to the abstract done callback. get sends the FCM token
 * and the device id. A null or empty response clears the stored parameter before reporting null. A
 * transport error reports null and leaves the stored parameter unchanged. handleResponse applies
 * debug-only overrides to the first parameter entry before saving it, so the saved copy already
 * contains them.
 */
package com.teldevia.android.api

import android.content.Context
import com.google.gson.Gson
import com.teldevia.Cons
import com.teldevia.android.api.bundle.SystemBundle
import com.teldevia.android.api.entity.SystemEntity
import com.teldevia.android.api.http.Http
import com.teldevia.android.tools.SPman
import com.teldevia.android.tools.Tools
import com.teldevia.base.PREVIEW_SEC_FOR_TEST
import com.teldevia.base.SHORT_REQ_REWARD_TIME
import com.teldevia.base.SHORT_REWARD_MINUTE
import com.teldevia.base.logw

abstract class KSystemApi(val context: Context) {
    val TAG: String = KSystemApi::class.java.simpleName

    fun get() {
        val bundle = SystemBundle()
        bundle.GCMtoken = SPman.getFcmToken()
        bundle.device = Tools.getDeviceId(context)
        val url = "${Api.getHost(context)}${bundle.url}"
        logw(TAG, "system request: $url")
        object :Http<SystemEntity>(context, url, SystemEntity::class.java){
            override fun onError(msg: String?, from: String?) {
                done(null,null)
            }

            override fun get(result: SystemEntity?) {
                if (result!=null){
                    if (!result.data.isNullOrEmpty())
                        handleResponse(result.data[0])
                    else {
                        SPman.setParamter(null)
                        done(null, null)
                    }
                } else {
                    SPman.setParamter(null)
                    done(null, null)
                }
            }
        }.exec()
    }

    private fun handleResponse(data: SystemEntity.Data) {
        if (Cons.isDebuggable)
            l("dexter system response: ${Gson().toJson(data)}")
        data.product?.let { SPman.setProduct(it) }
        var shortMsg = ""

        // When paramters is null or empty, nothing is saved, so the previously stored parameter is
        // kept rather than cleared.
        val paramter = if(!data.paramters.isNullOrEmpty()) {
            data.paramters[0].apply {
                // 調整預覽時間
                if (PREVIEW_SEC_FOR_TEST && Cons.isDebuggable  )
                    preview_sec = 30
                // 調整領獎時間
                if (SHORT_REQ_REWARD_TIME && Cons.isDebuggable) {
                    awardtime = SHORT_REWARD_MINUTE
                    shortMsg = "[縮短] "
                }
                SPman.setParamter(this)
            }
        } else null

        // preview_sec is split for the message only in debuggable builds; for example, 150 gives 2
        // minutes 30 seconds. In those builds this path needs a parameter entry because of the
        // non-null assertion.
        var min = 0
        var secs = 0
        if (Cons.isDebuggable) {
            secs = (paramter!!.preview_sec % 60)
            min = paramter.preview_sec / 60
        }
        done(data, "${shortMsg}頻道預看秒數: ${paramter?.preview_sec} 秒 ($min 分鐘 $secs 秒)")
    }

    abstract fun done(data: SystemEntity.Data?, debugMsg: String?)
}
