/*
 * Concrete floating video view that sizes itself from the screen width alone. It is full width
 * when docked and half width when floating, always at 16:9. The selection and zoom hooks only log
 * or do nothing.
 */
package teldevia.com.floating_view;

import android.content.Context;

import com.teldevia.base.MLogKt;
import com.sky.twgpub.tools.ScreenTools;

public class FloatVideo extends BaseFloatVideo {

    public FloatVideo(Context context) {
        super(context, true);
    }

    @Override
    public void showZoomHands(boolean show) {
    }

    @Override
    public void setFloatView(boolean isFloating, String from) {
        MLogKt.logd(tag2, "setFloatFlag " + isFloating + " from " + from);
        setFloating(isFloating);

        int vw = ScreenTools.getScreenWidth(getContext());
        if (isFloating) {
            // Floating halves the width; on a 1080-wide screen that is 540×304, since 540 × 9/16 =
            // 303.75.
            vw /= 2;
        }
        int vh = Math.round(vw / 16f * 9);
        setMeasuredDimension(vw, vh);
    }

    @Override
    public void removeFromParent() {

    }

    @Override
    public void resetSize() {

    }

    @Override
    public void showSelect(boolean select) {
        MLogKt.logw(tag2, "showSelect " + select);
    }
}
