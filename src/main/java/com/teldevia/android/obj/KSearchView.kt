/*
 * SearchView subclass that restyles its inner text field with white text, a gray hint and a fixed
 * hint, and swaps in its own close and search icons. Each constructor also routes query submit,
 * query change and focus gain to the hook methods onSubmit, onTextChanged and onHasFocus. The hint
 * and text helpers reach the same inner field by looking it up by id.
 */
package com.teldevia.android.obj

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import com.teldevia.android.R

class KSearchView : SearchView {
    /**
     * Returning false tells SearchView the submit was not handled, so its default submit action
     * still runs.
     */
    fun onSubmit(str: String?): Boolean {
        return false
    }

    /**
     * False lets SearchView carry on with its default handling of text changes, such as showing
     * suggestions.
     */
    fun onTextChanged(str: String?): Boolean {
        return false
    }

    fun onCancel() {

    }

    /**
     * Called only when focus is gained; losing focus is ignored by the listeners.
     */
    fun onHasFocus() {

    }

    /**
     * Every constructor repeats the same setup, so a styling change must be made in all three. A
     * null context fails at the !! before any setup runs.
     */
    constructor(context: Context?) : super(context!!) {
        val editText = getEditText()
        editText?.setTextColor(Color.WHITE)
        editText?.setHintTextColor(Color.GRAY)
        editText?.hint = "搜尋頻道"

        // search_close_btn and search_button are ids from the androidx SearchView layout, which
        // super has already inflated.
        val close = findViewById<ImageView>(R.id.search_close_btn)!!
        close.setImageResource(R.drawable.cancel_white)
        close.setOnClickListener { cancelView() }

        findViewById<ImageView>(R.id.search_button)!!.setImageResource(R.drawable.search24)

        // Only this listener is set, so a later setOnQueryTextListener call from outside replaces
        // it and the hooks stop being called.
        setOnQueryTextListener(object : OnQueryTextListener {
            override fun onQueryTextSubmit(p0: String?): Boolean {
                return onSubmit(p0)
            }

            override fun onQueryTextChange(p0: String?): Boolean {
                return onTextChanged(p0)
            }
        })
        setOnQueryTextFocusChangeListener { view, b ->
            if (b)
                onHasFocus()
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        val editText = getEditText()
        editText?.setTextColor(Color.WHITE)
        editText?.setHintTextColor(Color.GRAY)
        editText?.hint = "搜尋頻道"

        val close = findViewById<ImageView>(R.id.search_close_btn)!!
        close.setImageResource(R.drawable.cancel_white)
        close.setOnClickListener { cancelView() }

        findViewById<ImageView>(R.id.search_button)!!.setImageResource(R.drawable.search24)

        setOnQueryTextListener(object : OnQueryTextListener {
            override fun onQueryTextSubmit(p0: String?): Boolean {
                return onSubmit(p0)
            }

            override fun onQueryTextChange(p0: String?): Boolean {
                return onTextChanged(p0)
            }
        })
        setOnQueryTextFocusChangeListener { view, b ->
            if (b)
                onHasFocus()
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {
        val editText = getEditText()
        editText?.setTextColor(Color.WHITE)
        editText?.setHintTextColor(Color.GRAY)
        editText?.hint = "搜尋頻道"

        val close = findViewById<ImageView>(R.id.search_close_btn)!!
        close.setImageResource(R.drawable.cancel_white)
        close.setOnClickListener { cancelView() }

        findViewById<ImageView>(R.id.search_button)!!.setImageResource(R.drawable.search24)

        setOnQueryTextListener(object : OnQueryTextListener {
            override fun onQueryTextSubmit(p0: String?): Boolean {
                return onSubmit(p0)
            }

            override fun onQueryTextChange(p0: String?): Boolean {
                return onTextChanged(p0)
            }
        })
        setOnQueryTextFocusChangeListener { view, b ->
            if (b) onHasFocus()
        }
    }

    private fun cancelView() {
        TODO("not implemented")
    }

    /**
     * Returns null if the search_src_text view is not found, and setHint and setText then do
     * nothing.
     */
    fun getEditText(): EditText? {

        return findViewById<EditText>(R.id.search_src_text)
    }

    fun setHint(hint: String) {
        getEditText()?.hint = hint
    }

    fun setText(str: String) {
        getEditText()?.setText(str)
    }
}
