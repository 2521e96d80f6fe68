/*
 * Shows a periodically refreshed snapshot of the 360 video in a fixed-size tile. A rotated
 * placeholder image lies under an ImageView that setBitmap fills, and a rotated "[360 VIDEO]"
 * label runs down the right edge. After init, Handler message 0 starts a Timer whose ticks send
 * message 1, and each message 1 asks the VideoContainer2Listener for a new 360 view. UiMgr2 hands
 * the resulting bitmap back through setBitmap. stopPlay cancels the timer and resumePlay starts a
 * new one, and any click on the tile reports its index to the listener.
 */
package com.drateza.mucore.video2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drateza.mucore.Cons;
import com.drateza.mucore.R;
import com.drateza.mucore.ViewPost;
import com.drateza.mucore.video.baseContainerInterface;

import java.util.Timer;
import java.util.TimerTask;

public class ImgContainer extends RelativeLayout implements baseContainerInterface {

    VideoContainer2Listener listener;
    ImageView bitmapView;
    int index;
    public ImgContainer(Context context) {
        super(context);
    }

    /**
     * Adds a frame inset by the m12 margin that holds an image of the given size. The image is
     * loaded from Cons.IMG_360_URL, centred without scaling and turned 90 degrees. Child clipping
     * is off on the frame, so the rotated image may draw past the frame's bounds.
     */
    private void addPlaceholderImage(int height, int width) {
        LinearLayout containerFrame = new LinearLayout(getContext());
        int dimen12 = getResources().getDimensionPixelOffset(R.dimen.m12);
        LayoutParams layoutParams2 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        layoutParams2.setMargins(
                dimen12, dimen12, dimen12, dimen12
        );
        containerFrame.setClipChildren(false);
        containerFrame.setLayoutParams(layoutParams2);
        addView(containerFrame);

        ImageView placeholderImageView = new ImageView(getContext());
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(width, height);
        placeholderImageView.setLayoutParams(layoutParams3);
        containerFrame.addView(placeholderImageView);
        placeholderImageView.setScaleType(ImageView.ScaleType.CENTER);
        placeholderImageView.setRotation(90);
        placeholderImageView.setImageURI(
                Uri.parse(Cons.IMG_360_URL)
        );
    }

    @Override
    public int getIndex() {
        return index;
    }

    /**
     * Replaced on each message 0, and only the newest instance is kept, so stopPlay cancels only
     * that one.
     */
    Timer timer;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the view. take360View therefore runs on that thread, not on the Timer thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0: {
                    // poll the 360 view every 3 seconds
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(1);
                        }
                    }, Cons.CAPTURE_360_TIMER, Cons.CAPTURE_360_TIMER);
                    break;
                }
                case 1: {
                    listener.take360View();
                    break;
                }
            }
        }
    };

    /**
     * Stores the index and listener and sizes the tile to width by height. The placeholder, the
     * bitmap view and the label are stacked in that order, so each draws over the one before.
     * Polling starts from a posted runnable, once the view's message queue runs it.
     */
    public void init(int i, VideoContainer2Listener listener, int height, int width) {
        index = i;
        this.listener = listener;

        setOnClickListener(this);
        setBackgroundColor(Color.BLACK);

        LayoutParams layoutParams = new LayoutParams(width, height);
        setLayoutParams(layoutParams);
        addPlaceholderImage(height, width);

        bitmapView = new ImageView(getContext());
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        bitmapView.setLayoutParams(params);
        bitmapView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(bitmapView);

        post(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        });

        TextView textView = new TextView(getContext());
        textView.setBackgroundColor(Color.parseColor("#80000000"));
        textView.setTextColor(Color.GREEN);
        textView.setId(R.id.tx_who);
        textView.setText("[360 VIDEO]");
        addView(textView);
        new ViewPost(textView) {
            @Override
            protected void onViewSized(View view, int w, int h) {
                // Pivots the label at its bottom-left corner and turns it 90 degrees so it reads
                // down the tile's right edge. For a label 40 px tall in a tile 300 px wide, X
                // becomes 260 and Y becomes -40, which puts the rotated strip at x 260 to 300,
                // starting at the top.
                view.setPivotY(h);
                view.setPivotX(0);
                view.setRotation(90);
                view.setY(-h);
                view.setX(ImgContainer.this.getWidth() - h);
            }
        };
    }

    /**
     * A null bitmap is ignored and the previous image stays.
     */
    public void setBitmap(Bitmap bitmap) {
        if(bitmap != null) bitmapView.setImageBitmap(bitmap);
    }

    @Override
    public void stopPlay() {
        // Cancels polling; resumePlay starts it again.
        if(timer != null) timer.cancel();
    }

    /**
     * Restarts polling through message 0, which creates a new Timer.
     */
    @Override
    public void resumePlay() {
        handler.sendEmptyMessage(0);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Reached by every click on the tile, because init made the tile its own click listener.
     * UiMgr2 treats index 0 as a request to show the 360 main view.
     */
    @Override
    public void onClick(View v) {
        listener.onViewClick(index);
    }

}
