/*
 * Wraps the platform MediaController so that a hold flag can keep it on screen when it would hide,
 * and swallows any exception from show or hide.
 */
package com.teldevia.android.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

public class MMediaController extends MediaController {

    public MMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public MMediaController(Context context) {
        super(context);
    }

    boolean hold;

    @Override
    public void hide() {
        // While hold is set, a hide request shows the controller again instead of hiding it.
        try {
            if (!hold) {
                super.hide();
            } else {
                super.show();
            }
        } catch (Exception ignored) {
        }
    }

    public void setHold(boolean hold) {
        this.hold = hold;
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Hides regardless of hold, then clears hold so the next automatic hide behaves normally.
     */
    public void toHide(String from) {
        try {
            super.hide();
        } catch (Exception ignored) {
        }
        hold = false;
    }
}
