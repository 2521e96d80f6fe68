/*
 * Constructing one posts it to the view, so onViewSized later receives the view's current width
 * and height from its message queue.
 */
package com.drateza.mucore;

import android.view.View;

public abstract class ViewPost implements Runnable{
    View view;
    public ViewPost(View view) {
        this.view = view;
        view.post(this);
    }

    @Override
    public void run() {
        onViewSized(view, view.getWidth(), view.getHeight());
    }
    protected abstract void onViewSized(View view, int width, int height);
}
