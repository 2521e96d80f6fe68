/*
 * Base for a volume overlay that turns vertical drags into music-stream volume steps. Subclasses
 * build their layout and then call addTouchLayer, whose full-size view sends touches to onTouch.
 * Each drag past the sensitivity threshold calls adjustVolume, which writes the new volume and
 * reports it through showPercent and onVolumeStep. A VolumeListenerReceiver is registered while
 * the view is attached and refreshes the display when the volume changes elsewhere. Visibility
 * follows orientation: the view shows only in landscape, and on configuration changes only when
 * canShow agrees.
 */
package com.sky.twgpub.obj;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 音量操作的布局
 */

public abstract class BaseVolumeView extends RelativeLayout implements View.OnTouchListener {
    /**
     * Minimum vertical travel in pixels between volume steps, measured against lastTouchY in
     * onTouch.
     */
    protected float sensitivity = 30;
    protected float lastTouchY;
    /**
     * Music-stream volume last read or written by adjustVolume; the receiver compares incoming
     * volumes against it.
     */
    int currentVolume;
    VolumeListenerReceiver volumeReceiver;

    public BaseVolumeView(Context context) {
        super(context);
        //监听音量变化
        volumeReceiver = new VolumeListenerReceiver() {
            @Override
            protected void onVolumeChanged(int volume) {
                // With applyNow false the direction argument has no effect, so adjustVolume only
                // re-reads the volume and refreshes the percentage.
                adjustVolume(volume > currentVolume, false);
            }
        };
    }

    /** The volume receiver is registered only while the view is in a window. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        volumeReceiver.register(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the register call in onAttachedToWindow, giving one unregister for each
        // attach.
        getContext().unregisterReceiver(volumeReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * Call after the subclass has added its own children: the layer is added last and fills the
     * parent, so it sits on top and receives the touches.
     */
    protected void addTouchLayer(Context context) {
        //添加一个层，来响应音量操作
        View touchLayer = new View(context);
        touchLayer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchLayer.setOnTouchListener(this);
        addView(touchLayer);
    }

    protected void onTouchReleased() {}

    /**调整音量
     * @param increase  是否增大
     * @param applyNow  是否立即生效
     */
    protected void adjustVolume(boolean increase, boolean applyNow) {
        // The volume is re-read on every call, so changes made outside this view are picked up
        // before stepping. A step moves one unit and is clamped to 0..max; for example, at 15 of
        // 15 an increase stays at 15.
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if(applyNow) {
            if (increase)
                currentVolume++;
            else
                currentVolume--;

            if (currentVolume < 0)
                currentVolume = 0;
            if (currentVolume > maxVolume)
                currentVolume = Math.round(maxVolume);
        }
        // Example: volume 7 of 15 gives round(46.67) = 47.
        int percent = Math.round(currentVolume/maxVolume * 100);
        showPercent(percent);//显示

        if(applyNow) {
            // Flags 0 sets the volume without showing the system volume UI.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            onVolumeStep(increase);
        }
    }

    /**显示进度*/
    protected void showPercent(int percent) {

    }

    /**手动音量设置后的回调*/
    protected abstract void onVolumeStep(boolean increase);

    /**是否可显示*/
    protected abstract boolean canShow();

    protected int getCurrentVolumePercent() {
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int percent = Math.round(currentVolume / maxVolume * 100);
        return percent;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setAbove(View view) {
        if(view == null)
            return;
        // Assumes the layout params are already RelativeLayout params, as the subclass
        // constructors set them.
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.addRule(ABOVE, view.getId());
        setLayoutParams(params);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape shows the view only if canShow allows it.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(canShow())
                setVisibility(VISIBLE);
        } else {//竖屏不可显示
            setVisibility(GONE);
        }
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void show() {
        if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int actionId = event.getAction();
        float curY;
        boolean increase;
        switch (actionId) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                onTouchReleased();
                break;

            case MotionEvent.ACTION_MOVE:
                curY = event.getY();
                // Example with sensitivity 30: DOWN at y=200, then MOVE to 165 is 35 px upward, so
                // the volume rises one step and 165 becomes the new reference. Smaller moves keep
                // the old reference, so the distance adds up until it passes the threshold.
                if ((curY - lastTouchY > sensitivity) || (lastTouchY - curY) > sensitivity) {
                    increase = curY < lastTouchY;//往上滑，就需那个增加音量
                    lastTouchY = curY;
                    adjustVolume(increase, true);
                }
                break;

            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                break;
        }
        // Consuming every event keeps the gesture routed here, so MOVE and UP events follow the
        // DOWN.
        return true;
    }
}
