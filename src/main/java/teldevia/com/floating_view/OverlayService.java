/*
 * Service that moves the static videoView from its current parent into a system overlay window and
 * adds a second overlay holding a cancel button at the bottom edge. A single touch listener
 * handles dragging, two-finger zoom and drag-to-dismiss. The listener shares gesture state across
 * events in fields such as the start coordinates, mode, moving and selected. Zoomed widths are
 * clamped between half and all of the screen's short side and saved through OverlayTool for the
 * next float. Dropping the video's centre onto the cancel button sends ACT_STOP to PlayService,
 * removes the overlay, stops this service and ends the process.
 */
package teldevia.com.floating_view;

import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.teldevia.base.MLogKt;

import teldevia.com.play_module.PlayService;
import com.sky.twgpub.tools.ScreenTools;

public class OverlayService extends Service {
    WindowManager windowManager;
    /**
     * Must be set, and attached to a parent ViewGroup, before the service starts, because onCreate
     * detaches it from that parent without a null check.
     */
    public static FloatVideoInterface videoView;
    public static boolean floatReplace = false;
    public static Object mainVideoCls;
    FloatCancelButton cancelButton;

    public OverlayService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Sorts the two screen dimensions so shortSide is the smaller one whatever the orientation
        // at creation time; the zoom clamp relies on this.
        shortSide = ScreenTools.getScreenWidth(this);
        longSide = ScreenTools.getScreenHeight(this);

        if (shortSide > longSide) {

            shortSide = ScreenTools.getScreenHeight(this);
            longSide = ScreenTools.getScreenWidth(this);
        }


        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

        // If wiring the listeners throws, the overlay is still shown, just without gesture
        // handling.
        try {
            initTouchListeners();
        } catch (Exception ignore) {

        }
        WindowManager.LayoutParams p = OverlayTool.getWindowParams();

        // A view can have only one parent, so it must be detached before the window manager can
        // add it.
        ViewGroup parent = (ViewGroup) videoView.getView().getParent();
        parent.removeView(videoView.getView());

        windowManager.addView(videoView.getView(), p);
        // Called after addView because FloatVideoLayout casts its layout params to
        // WindowManager.LayoutParams.
        videoView.setFloatView(true, tag);

        cancelButton = new FloatCancelButton(this);

        // A fresh params object, because the first one now belongs to the video window.
        p = OverlayTool.getWindowParams();
        p.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // The button starts invisible and GONE; showCancelButton fades and slides it in once a
        // drag begins.
        p.alpha = 0f;
        windowManager.addView(cancelButton, p);
        cancelButton.setVisibility(View.GONE);

    }

    final String tag = OverlayService.class.getSimpleName();
    /**
     * mode is FULL_MODE for a one-finger drag, ZOOM_MODE for a pinch, and 4 after a second finger
     * lifts, a value that neither branch of the move handler acts on.
     */
    int startParamX, startParamY, mode, startWidth;
    float touchDownX, touchDownY;
    boolean selected, moving;
    int shortSide, longSide;
    float startDistance, currentDistance;

    /**
     * Needs at least two pointers; for example fingers at (0,0) and (300,400) give 500.
     */
    public float distance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    private static final int FULL_MODE = 0;
    private static final int ZOOM_MODE = 2;


    /**
     * True when the video's centre lies below the button's top edge and horizontally between one
     * button width left of the button's left edge and two widths right of that edge; for a button
     * at x = 500 with width 100 the band is 400 to 700, exclusive.
     */
    private boolean isVideoOverCancel() {

        int[] cancelLoc = new int[2];
        if (cancelButton == null) {
            return false;
        }
        cancelButton.getLocationOnScreen(cancelLoc);

        int[] videoLoc = new int[2];
        videoView.getView().getLocationOnScreen(videoLoc);

        int videoX = videoLoc[0] + videoView.getView().getWidth() / 2;
        int videoY = videoLoc[1] + videoView.getView().getHeight() / 2;

        if (videoY > cancelLoc[1]) {

            int startX = cancelLoc[0] - cancelButton.getWidth();
            int endX = cancelLoc[0] + cancelButton.getWidth() * 2;

            if (videoX > startX && videoX < endX) {
                return true;
            }
        }

        return false;
    }


    /**
     * 觸控時的反應
     */
    private void initTouchListeners() {
        if (videoView != null) {
            videoView.getView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    float x = event.getRawX();
                    float y = event.getRawY();

                    WindowManager.LayoutParams param = (WindowManager.LayoutParams) videoView.getView().getLayoutParams();

                    // getAction keeps the pointer-index bits, so a second finger going down or up
                    // arrives as ACTION_POINTER_2_DOWN or ACTION_POINTER_2_UP; that is why both
                    // constants are listed below.
                    switch (event.getAction()) {
                        // Records the finger's start point and the window's start offset; every
                        // later move position is computed from these, not from the previous event.
                        case MotionEvent.ACTION_DOWN:
                            mode = FULL_MODE;
                            touchDownX = x;
                            touchDownY = y;
                            startParamX = param.x;
                            startParamY = param.y;

                            videoView.showZoomHands(true);
                            break;
                        case MotionEvent.ACTION_MOVE:

                            switch (mode) {
                                case FULL_MODE:

                                    x = event.getRawX();
                                    y = event.getRawY();

                                    //是否正在移動
                                    if (!moving) {
                                        // A drag starts only after the finger travels more than 15
                                        // px on either axis; moving is then cleared only by the
                                        // click listener.
                                        if (x - touchDownX > 15 || x - touchDownX < -15
                                                || y - touchDownY > 15 || y - touchDownY < -15) {
                                            moving = true;
                                        }

                                        if (moving) {
                                            showCancelButton();
                                        }
                                    }

                                    //辨識是否放在移除圖示上方
                                    if (cancelButton != null && cancelButton.isShown()) {
                                        if (isVideoOverCancel()) {
                                            if (!selected) {
                                                setSelectedState(true);
                                            }
                                        } else {
                                            if (selected) {
                                                setSelectedState(false);
                                            }
                                        }
                                    }

                                    // Window offset = start offset + finger displacement, e.g.
                                    // start x 100 and a finger 40 px right gives x = 140.
                                    float offsetX = event.getRawX() - touchDownX;
                                    float offsetY = event.getRawY() - touchDownY;
                                    param.x = Math.round(startParamX + offsetX);
                                    param.y = Math.round(startParamY + offsetY);
                                    windowManager.updateViewLayout(videoView.getView(), param);
                                    break;
                                case ZOOM_MODE:

                                    currentDistance = distance(event);
                                    // Width follows the change in finger spread; for example
                                    // shortSide 1080, start width 700 and a spread grown by 500
                                    // gives 1200, clamped to 1080 with height 608.
                                    int zoomDistance = Math.round(currentDistance - startDistance);
                                    param.width = startWidth + zoomDistance;

                                    if (param.width > shortSide)
                                        param.width = shortSide;

                                    if (param.width < shortSide / 2)
                                        param.width = shortSide / 2;

                                    param.height = Math.round(param.width / 16f * 9);

                                    videoView.getWindowManager().updateViewLayout(videoView.getView(), param);
                                    videoView.resetSize();
                                    break;
                            }
                            // Move events are consumed; the other actions fall through to return
                            // false so the click listener can still fire.
                            return true;
                        case MotionEvent.ACTION_UP:

                            videoView.showZoomHands(false);

                            // Releasing over the cancel button stops playback and tears everything
                            // down; System.exit ends the process, so hideCancelButton below runs
                            // only for an ordinary release.
                            if (isVideoOverCancel()) {
                                Intent intent = new Intent(getApplicationContext(), PlayService.class);
                                intent.setAction("ACT_STOP");
                                intent.putExtra("from", tag);
                                PendingIntent psi = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

                                try {
                                    psi.send();
                                } catch (PendingIntent.CanceledException e) {
                                    e.printStackTrace();
                                } catch (Exception ignore) {

                                }
                                try {
                                    windowManager.removeViewImmediate(videoView.getView());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                stopService(new Intent(OverlayService.this, OverlayService.class));
                                System.exit(0);

                            }

                            hideCancelButton();
                            break;
                        case MotionEvent.ACTION_POINTER_2_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                            // Leaving zoom mode with a value no branch handles keeps the remaining
                            // finger from dragging the window until the next ACTION_DOWN; the
                            // final width is persisted for the next float.
                            mode = 4;
                            OverlayTool.setLastWidth(getApplicationContext(), param.width);
                            break;
                        case MotionEvent.ACTION_POINTER_2_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // The starting width and finger spread are the baseline that every
                            // later zoom move measures against.
                            mode = ZOOM_MODE;
                            startWidth = param.width;
                            startDistance = distance(event);
                            break;
                    }
                    return false;
                }
            });
        }

        if (videoView != null) {
            videoView.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MLogKt.logd(tag, "debug moving= " + moving + " mode=" + mode);
                    // Resets the gesture state so the next touch starts fresh.
                    mode = FULL_MODE;
                    moving = false;

                }
            });
        }

    }


    private ValueAnimator rotateAnimator;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    private void showCancelButton() {
        if (cancelButton == null) {
            return;
        }

        // Both animators are cancelled first so two of them never write the button's params at the
        // same time.
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }

        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }

        cancelButton.setVisibility(View.VISIBLE);
        // Runs 0 to 1.5 over 200 ms; with a button size of 100 the y offset from the bottom goes
        // from 0 to 150, and alpha reaches 1 at value 1 (y = 100) and stays capped there.
        showAnimator = ValueAnimator.ofFloat(0, 1.5f);
        showAnimator.setDuration(200);

        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                if (cancelButton == null) {
                    return;
                }

                float fractionValue = (Float) valueAnimator.getAnimatedValue();

                WindowManager.LayoutParams p = (WindowManager.LayoutParams) cancelButton.getLayoutParams();
                p.y = Math.round(cancelButton.getSize() * fractionValue);
                p.alpha = fractionValue > 1 ? 1 : fractionValue;

                windowManager.updateViewLayout(cancelButton, p);
            }
        });
        showAnimator.start();
    }


    private void hideCancelButton() {
        if (cancelButton == null) {
            return;
        }

        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }

        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }

        // The reverse of the show animation; the button is set to GONE only at the final value, 0,
        // so a cancelled hide leaves it visible.
        hideAnimator = ValueAnimator.ofFloat(1.5f, 0);
        hideAnimator.setDuration(200);

        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                if (cancelButton == null) {
                    return;
                }

                float fractionValue = (Float) valueAnimator.getAnimatedValue();
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) cancelButton.getLayoutParams();
                p.y = Math.round(cancelButton.getSize() * fractionValue);
                p.alpha = fractionValue > 1 ? 1 : fractionValue;

                windowManager.updateViewLayout(cancelButton, p);

                if (fractionValue == 0) {
                    cancelButton.setVisibility(View.GONE);
                }
            }
        });
        hideAnimator.start();
    }

    private void setSelectedState(final boolean state) {
        if (cancelButton == null)
            return;

        // Repeated calls with the same state return early, which avoids restarting the animation.
        if (selected == state) {//重複狀態
            return;
        }

        videoView.showSelect(state);

        selected = state;

        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }

        // Turns 0 to 180 degrees over 120 ms when selected and back when deselected; at 90 degrees
        // the percentage is 0.5 and the alpha 0.3 * 0.5 + 0.7 = 0.85.
        rotateAnimator = ValueAnimator.ofInt(state ? 0 : 180, state ? 180 : 0);
        rotateAnimator.setDuration(120);

        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                if (cancelButton == null || !cancelButton.isShown()) {
                    return;
                }

                cancelButton.setRotation(value);
                float percentage = (float) value / 180f;

                cancelButton.setAlpha(0.3f * percentage + 0.7f);//離開更透明

                cancelButton.setImgSize(percentage);
            }
        });
        rotateAnimator.start();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Clearing the reference afterwards makes any running animator listener hit its null
            // check and stop updating.
            windowManager.removeViewImmediate(cancelButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelButton = null;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }
}
