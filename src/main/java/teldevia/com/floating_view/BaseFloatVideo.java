/*
 * Variant of the floating player in which the view itself is the MVideoView, with no wrapping
 * layout. In overlay mode it starts at full screen width with a 16:9 height. Measuring is routed
 * through setFloatView, so subclasses decide the final size from the floating flag.
 */
package teldevia.com.floating_view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import teldevia.com.play_module.MVideoView;
import com.sky.twgpub.tools.ScreenTools;

public abstract class BaseFloatVideo extends MVideoView implements FloatVideoInterface {

    protected String tag2 = getClass().getSimpleName();
    private boolean floating;

    public BaseFloatVideo(Context context, boolean isOverlay) {
        super(context);

        if (isOverlay) {
            int sw = ScreenTools.getScreenWidth(getContext());
            // For example, a 1080-wide screen gives round(607.5) = 608 px of height.
            int h = Math.round(sw / 16f * 9);
            setLayoutParams(new ViewGroup.LayoutParams(sw, h));
        }
    }

    @Override
    public WindowManager getWindowManager() {
        return (WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE);
    }

    @Override
    public boolean isFloating() {
        return floating;
    }

    // Size is decided by setFloatView instead of the measure specs
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The subclass's setFloatView must call setMeasuredDimension, or the measure pass is left
        // without a measured size.
        setFloatView(isFloating(), "onMeasure");
    }

    @Override
    public void setFloating(boolean isFloat) {
        this.floating = isFloat;
    }

    /**
     * getVideoView and getView both return this object, since no separate child view exists.
     */
    @Override
    public MVideoView getVideoView() {
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

}
