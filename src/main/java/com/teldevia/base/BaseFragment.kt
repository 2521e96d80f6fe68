/*
 * Inflates the layout a subclass names and passes the new view to initView before returning it, so
 * subclasses set up views without overriding onCreateView.
 */
package com.teldevia.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    @LayoutRes
    abstract fun getLayoutRes():Int

    abstract fun initView(view:View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view:View = LayoutInflater.from(context).inflate(getLayoutRes(),container,false)
        initView(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
