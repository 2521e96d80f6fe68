/*
 * Launch activity that starts Crashlytics through Fabric, switches the window to fullscreen and
 * shows the activity_init layout; the flow counter and its handler sit beside this setup.
 */
package com.teldevia.android.launch

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.WindowManager
import com.crashlytics.android.Crashlytics
import com.teldevia.android.R
import com.teldevia.base.KBaseActivity
import com.teldevia.base.log
import io.fabric.sdk.android.Fabric

class KInitActivity : KBaseActivity() {
    /**
     * Step counter read and advanced only by flowHandle; being a field, its value carries over
     * from one handled message to the next.
     */
    var flow = 0
    var flowHandle: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            // The post-increment compares the old value, so on a fresh activity the first pass
            // tests 0 but logs 1.
            loop@ while (flow++ < 100) {

                log(this@KInitActivity.javaClass.simpleName, "flow: ${this@KInitActivity.flow}")
                when (flow) {
                    5 -> TODO()
                    8 -> TODO()
                    else -> {
                        continue@loop
                    }
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this, Crashlytics())
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_init)

    }
}
