/*
 * Base activity that swaps fragments into a container chosen by the subclass, runs a progress
 * dialog through the shared top-level handler, and keeps the shared isRunning flag in step with
 * resume and pause. Progress requests travel as Bundle messages with the keys action, value and
 * message to the handler made in onCreate and again in onResume. That handler dismisses any
 * current dialog and may open a new one.
 */
package com.teldevia.base

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

open class KBaseActivity : AppCompatActivity() {
    var progressDialog:DProgressDialog? = null
    val ACTION_SHOW_PROGRESS:Int = 10
    /**
     * Subclasses override this, because currentFragment and replaceFragment both look up the
     * container by this id.
     */
    open fun getContainerId():Int = 0

    open fun hideActionbar() {}

    open fun showActionbar() {}

    open fun navigationHide() {}

    open fun showProgress(show:Boolean) {
    }

    val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(getContainerId())

    open fun closeDrawer():Boolean {
        return false
    }

    fun initHandler() {
        // This replaces the process-wide handler, so the most recently created or resumed activity
        // receives all later progress and error posts. The no-argument Handler binds to the looper
        // of the calling thread, which is the main thread here.
        handler = object : Handler() {
            @SuppressLint("HandlerLeak")
            override fun handleMessage(msg:Message) {
                val data:Bundle? = msg?.data
                val action = data?.getInt("action")
                if (action == ACTION_SHOW_PROGRESS) {
                    // The current dialog is always dismissed first, so value=false only hides it
                    // and value=true replaces it with a fresh one.
                    progressDialog?.dismiss()
                    if (data?.getBoolean("value",false) == true) {

                        // A missing message key yields "", which DProgressDialog turns into its
                        // default text.
                        val msg = if (data != null) data.getString("message","") else null
                        progressDialog = DProgressDialog(this@KBaseActivity, msg)
                        progressDialog!!.show()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        initHandler()
    }

    override fun onPause() {
        super.onPause()
        // isRunning is shared by all activities, dialogs and toasts; while it is false,
        // BaseDialog.show and the toast helpers do nothing.
        isRunning = false
    }

    override fun onResume() {
        super.onResume()
        isRunning = true
        initHandler()
    }

    fun replaceFragment(fragment:BaseFragment) {
        closeDrawer();

        val origin = supportFragmentManager.findFragmentById(getContainerId())
        if (origin != null) {
            val simpleName = origin.javaClass.simpleName
            val simpleName1 = fragment.javaClass.simpleName;
            // Compares class simple names, so a new instance of the fragment type already shown is
            // ignored rather than swapped in.
            if (simpleName == simpleName1)
                return
        }

        val ft = supportFragmentManager.beginTransaction()
        ft.replace(getContainerId(),fragment);
        // The first fragment placed is not added to the back stack; later replacements are, tagged
        // with the new fragment's class name.
        if (origin != null) {
            ft.addToBackStack(fragment.javaClass.simpleName)
        }
        try {
            ft.commitAllowingStateLoss()
        }
        catch (e:Exception) {
            e.printStackTrace();
            try {
                ft.commit();
            }
            catch (e:Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * The request is packed into a Bundle and handled on the handler's looper, so callers on any
     * thread can use it. For example, showProgressDialog(true, null) sends action=10 and
     * value=true with no message key.
     */
    fun showProgressDialog(isShow:Boolean, message:String?) {
        val bundle = Bundle();
        bundle.putInt("action",ACTION_SHOW_PROGRESS);
        bundle.putBoolean("value",isShow);
        if (!TextUtils.isEmpty(message))
            bundle.putString("message", message);

        val msg = Message();
        msg.data = bundle;
        // If no handler exists yet, the request is dropped.
        handler?.sendMessage(msg);

    }

    fun systemErrorAndClose() {
        if (!isRunning)
            return

        if (handler == null)
            initHandler()

        // Posted to the handler so the alert is built on its looper; the button dismisses it and
        // ends the process with System.exit(0).
        handler?.post ({
            val builder = AlertDialog.Builder(this@KBaseActivity);
            builder.setCancelable(false);
            builder.setMessage("系統發生錯誤，將關閉app");
            builder.setPositiveButton("確定", { dialog, which ->
                dialog.dismiss()
                System.exit(0)
            });
            builder.show();
        })
    }
}
