/*
 * Checks the device's area and passes the result to an optional listener. exec always starts the
 * IP step, which calls areaInfo on the Context and forwards the returned data and its isTW flag to
 * onResponse.
 */
package org.raltarex.istw

import android.content.Context

class IsTw(private val context : Context, private val listener : IsTwListener?){

    fun exec(showLog : Boolean){
        runCheck(showLog, CheckType.IP)
    }

    private fun runCheck(showLog: Boolean,checkType: CheckType){
        // the follow-up check is only recorded, it is not run
        var nextCheck = CheckType.IP

        // IP and IP_LOCAL both lead to requestAreaInfo, while LOCAL and LOCAL_IP both lead to
        // checkLocal.
        when(checkType){
            CheckType.IP -> {
                nextCheck = CheckType.DONE
                requestAreaInfo(showLog)
            }
            CheckType.LOCAL -> {
                nextCheck = CheckType.DONE
                checkLocal(showLog)
            }
            CheckType.IP_LOCAL -> {
                nextCheck = CheckType.LOCAL
                requestAreaInfo(showLog)
            }

            CheckType.LOCAL_IP -> {
                checkLocal(showLog)
            }
            CheckType.DONE -> TODO()
        }
    }

    private fun checkLocal(showLog: Boolean) {

    }

    private fun requestAreaInfo(showLog : Boolean) {
        context.areaInfo(object : AreaInfoListener {
            override fun onGet(result: DATA?,isTW : Boolean) {
                // With a null listener, areaInfo still runs but its result is dropped.
                listener?.onResponse(result, isTW)
            }
        },showLog)
    }

}
