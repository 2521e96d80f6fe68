/*
 * Turns a video container into a floating overlay window and back again. In floating mode it takes
 * the screen's short side, or the width saved by the last pinch, as its width, derives a 16:9
 * height and pushes the new size and offset to the window manager. Otherwise it goes back to
 * match-parent RelativeLayout params. While a finger is down, showZoomHands lays a translucent
 * dark mask and a centred hand icon over the content and removes both afterwards, and resetSize
 * keeps the icon at its dimension size after each zoom step.
 */
package teldevia.com.floating_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import teldevia.com.play_module.R;
import com.sky.twgpub.tools.ScreenTools;

public class FloatVideoLayout extends BaseFloatLayout {

    public FloatVideoLayout(Context context) {
        super(context, true);
    }

    /**
     * Non-null only while the mask is attached; showZoomHands checks it so a second mask is never
     * stacked on the first, and sets it back to null when removing the mask.
     */
    View maskView;

    private void addMaskView() {
        maskView = new View(getContext());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        maskView.setLayoutParams(p);
        // ARGB colour with alpha 0xA0 (160 of 255), so the video stays visible under a darkened
        // black layer.
        @SuppressLint("ResourceType") int maskColor = Color.parseColor("#A0000000");
        maskView.setBackgroundColor(maskColor);
        addView(maskView);
    }

    private int getHandSize() {
        return getResources().getDimensionPixelSize(R.dimen.img_move_size);
    }

    @Override
    public void resetSize() {
        // Re-applies the fixed icon size after the window has been resized, and only when the icon
        // is currently on screen; a missing or hidden icon is left alone.
        int s = getHandSize();
        if (handImage != null && handImage.isShown()) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) handImage.getLayoutParams();
            p.width = s;
            p.height = s;
            handImage.setLayoutParams(p);
        }
    }


    @Override
    public void setFloatView(boolean isFloat, String tag) {


        setFloating(isFloat);
        // Set before the floating check, so it is raised for both the float and the restore path.
        OverlayService.floatReplace = true;

        if (isFloating()) {

            int screenWMain = ScreenTools.getScreenWidth(getContext());
            int screenHMain = ScreenTools.getScreenHeight(getContext());
            // In landscape the screen height is the shorter side, so the default width is always
            // the screen's short side.
            int w = ScreenTools.isLandscape(getContext()) ? screenHMain : screenWMain;
            // A width saved by a previous pinch overrides the default; 0 means nothing is stored.
            int lastWidth = OverlayTool.getLastWidth(getContext());
            if (lastWidth > 0) {
                w = lastWidth;
            }
            // Keeps 16:9; for example w = 1080 gives 1080 / 16 * 9 = 607.5, rounded to 608.
            int h = Math.round(w / 16f * 9);

            // The cast only holds once the view has been added to the window manager;
            // OverlayService adds it before calling setFloatView(true).
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) getLayoutParams();
            p.width = w;
            p.height = h;

            int margin = getResources().getDimensionPixelOffset(R.dimen.float_video_margin);
            // Worked numbers for a 1080x2340 screen, w = 1080, h = 608 and margin m: x = 540 - 540
            // - m = -m and y = 1170 - 1216 - m = -46 - m.
            p.x = Math.round(screenWMain * 0.5f) - Math.round(w * 0.5f) - margin;
            p.y = Math.round(screenHMain * 0.5f) - h * 2 - margin;
            getWindowManager().updateViewLayout(this, p);

        } else {
            //還原
            showZoomHands(false);
            // Replaces the window params with plain match-parent params so the view can fill an
            // ordinary layout again.
            setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

        }
    }

    @Override
    public void showSelect(boolean selected) {

    }

    @Override
    public void showZoomHands(boolean show) {

        if (show) {

            // The mask is created once per touch; later calls while it exists skip this.
            if (maskView == null) {
                addMaskView();
            }
            // An icon already on screen means this touch is already decorated, so nothing more is
            // added.
            if (handImage != null && handImage.isShown()) {
                return;
            }

            handImage = new ImageView(getContext());


            int s = getHandSize();
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(s, s);
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            handImage.setLayoutParams(p);
            handImage.setImageResource(R.drawable.hands_);
            handImage.setAlpha(0.6f);
            addView(handImage);
        } else {
            // Hiding removes the mask and the icon and clears both references, so the next
            // showZoomHands builds them afresh.
            if (maskView != null) {
                removeView(maskView);
                maskView = null;
            }
            if (handImage != null) {
                // Removal failures are ignored, and the reference is cleared either way.
                try {
                    if (handImage.isShown()) {
                        removeView(handImage);
                    }

                } catch (Exception ignored) {

                }
                handImage = null;
            }
        }
    }

    private ImageView handImage;
}
