/*
 * Click listener that passes every click to afterclick, which does nothing unless a subclass
 * overrides it.
 */
package com.teldevia.android.chat;

import android.view.View;

public class StickerClick implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        afterclick();
    }

    public void afterclick(){};
}
