/*
 * Shows a list of ads as full-size image pages in a ViewPager, with a row of dots over its bottom
 * edge, and turns the pages on its own while nobody touches them. set() builds the view tree and
 * adapter. start() seeds the bitmap cache with ad 0 and starts a Timer. stop() cancels the Timer
 * and hides the pager. The Timer thread counts idle time and posts to a Handler, which turns to
 * the next page once that page's bitmap is cached, or else asks Picasso to load it. BitmapTarget
 * shrinks each loaded image and stores it in static maps, keyed by position, that the adapter also
 * reads. The touching flag is shared by the touch listener, the page listener, the Timer and the
 * Handler, and set() must run before start().
 */
package com.sky.twgpub.ad_player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.sky.twgpub.basic.BasicPagerAdapter;
import com.sky.twgpub.tools.ScreenTools;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.MLogKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AdPlayer {
    Context context;
    ViewPager viewPager;
    /**
     * Last scroll state seen, so that onAdShown fires once on each change into SETTLING, not on
     * repeated callbacks with the same state.
     */
    int scrollState;
    List<Adver> ads;
    DotView dotView;

    public AdPlayer(Context context) {
        this.context = context;
    }

    private ViewGroup.LayoutParams newMatchParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * True while a finger is down or the pager is being dragged; the Timer and the Handler both
     * skip a page turn while it is set.
     */
    boolean touching;
    /**
     * The first onPageScrolled call only sets this flag; every later call marks touching.
     */
    boolean scrolled;

    /**
     * Builds one empty ImageView per ad; bitmaps arrive later through the adapter or a
     * BitmapTarget. The listener consumes DOWN, UP, CANCEL and OUTSIDE and returns false for the
     * rest, such as MOVE, so the pager can still see drags.
     */
    private void populateViews() {
        List<View> list = new ArrayList<>();
        for (Adver partner : ads) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(newMatchParams());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            list.add(imageView);
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            touching = false;
                            return true;
                        case MotionEvent.ACTION_UP:
                            // Any UP that reaches the view counts as a tap on the current page,
                            // whatever the finger did before it.
                            handleAdTap();
                            touching = false;
                            return true;
                        case MotionEvent.ACTION_DOWN:
                            touching = true;
                            return true;
                        default:
                            return false;
                    }
                }
            });
        }
        viewPager.setAdapter(new MAdapter(context, list));
        // One dot per ad, matching the adapter's page count.
        dotView.setCount(list.size());
    }

    /**
     * Wraps the current item into range before the lookup: item 5 with 3 ads gives 5 % 3 = 2. The
     * ad is logged as JSON and then handed to the subclass.
     */
    private void handleAdTap() {
        int position = viewPager.getCurrentItem();
        if (position >= ads.size())
            position %= ads.size();
        Adver ad = ads.get(position);
        MLogKt.log(AdPlayer.class.getSimpleName(), new Gson().toJson(ad), Log.VERBOSE);
        onAdClick(ad);
    }

    protected abstract void onAdClick(Adver ad);

    protected abstract void onAdShown(Adver ad);

    private RelativeLayout addContainer(ViewGroup parent) {
        RelativeLayout container = new RelativeLayout(context);
        container.setLayoutParams(newMatchParams());
        parent.addView(container);
        return container;
    }

    Timer timer;
    int elapsedMs;
    /**
     * Created with no Looper argument, so it runs on the thread that constructs the AdPlayer. The
     * Timer only posts here, and the pager is touched from this thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (touching)
                return;

            // Wraps past the end: with 3 ads on item 2, 2 + 1 = 3 is not below 3, so the next page
            // is 0.
            int nextPosition = viewPager.getCurrentItem() + 1;
            if (nextPosition >= ads.size())
                nextPosition = 0;

            if (bitMap.containsKey(String.valueOf(nextPosition))) {
                viewPager.setCurrentItem(nextPosition);
            } else {
                Adver adver = ads.get(nextPosition);
                // The page stays put for now. The target caches the bitmap, so the next idle
                // period can turn to that page.
                Picasso.get().load(adver.img).into(new BitmapTarget(nextPosition, context));
            }
        }
    };

    /**
     * Does nothing for 0 or 1 ads. Any running Timer is cancelled first, so calling start() twice
     * never leaves two Timers posting.
     */
    private void startAutoScroll() {
        if (ads.size() <= 1)
            return;

        if (timer != null)
            timer.cancel();

        elapsedMs = 0;
        timer = new Timer();
        int blankMs = 3000;
        int delayMs = 300;
        // ticks every delayMs; moves to the next page after blankMs without touch
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Once the activity reports it is no longer running, the task stops its own Timer
                // through stop().
                if (KBaseActivityKt.isRunning()) {
                    boolean isTouching = touching;
                    if (isTouching) {
                        elapsedMs = 0;
                        return;
                    }
                    // With 300 ms ticks, 10 untouched ticks bring elapsedMs to 3000, one message
                    // is posted and the count starts again.
                    elapsedMs += delayMs;
                    if (elapsedMs >= blankMs) {
                        elapsedMs = 0;
                        if (!isTouching)
                            handler.sendEmptyMessage(0);
                    }
                } else {
                    stop("AdPlayer BasicActivity.isRunning false");
                }
            }
        };
        // First run after 300 ms, then every 300 ms, on the Timer's own thread.
        timer.schedule(task, delayMs, delayMs);
    }

    /**
     * Same wrap as handleAdTap, so callers always get an index into ads.
     */
    public int getCurrentPosition() {
        int position = viewPager.getCurrentItem();
        if (position >= ads.size())
            position %= ads.size();
        return position;
    }

    /**
     * A null list is ignored and the current view is kept. Otherwise the container is emptied and
     * rebuilt with a RelativeLayout that holds the pager, with the dots added after it so they sit
     * on top.
     */
    public void set(List<Adver> ads, ViewGroup container) {
        if (ads == null) {
            return;
        }

        container.removeAllViews();
        this.ads = ads;
        bitMap = null;
        RelativeLayout layout = addContainer(container);
        viewPager = new ViewPager(context);
        viewPager.setLayoutParams(newMatchParams());
        layout.addView(viewPager);
        dotView = new DotView(context);
        layout.addView(dotView);
        populateViews();

        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                        if (scrolled)
                            touching = true;
                        else
                            scrolled = true;
                    }

                    @Override
                    public void onPageSelected(int i) {
                        touching = false;
                        dotView.setPosition(i);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                        // Only DRAGGING sets touching; IDLE and SETTLING clear it.
                        touching = i == ViewPager.SCROLL_STATE_DRAGGING;
                        if (scrollState != i) {
                            scrollState = i;
                            if (i == ViewPager.SCROLL_STATE_SETTLING)
                                onAdShown(ads.get(viewPager.getCurrentItem()));
                        }
                    }
                });
    }

    /**
     * An empty or unset list is ignored. The pager is made visible again in case stop() hid it.
     */
    public void start() {
        if (ads == null || ads.size() == 0) {
            return;
        }
        if (viewPager != null)
            viewPager.setVisibility(View.VISIBLE);

        // The bitmap cache is static and shared, so only the first start() after set() creates it
        // and preloads ad 0.
        if (bitMap == null) {
            bitMap = new HashMap<>();
            Adver adver = ads.get(0);
            Picasso.get().load(adver.img).into(new BitmapTarget(0, context));
        }

        startAutoScroll();
    }

    /**
     * Can be called from the Timer thread, so the hiding is posted to the Handler instead of done
     * here.
     */
    public void stop(String callFrom) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (viewPager != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the pager may have been replaced or hidden before the
                    // posted task runs.
                    if (viewPager != null && viewPager.isShown())
                        viewPager.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Picasso target for one page position; the listener is optional and told of success or
     * failure.
     */
    public static class BitmapTarget implements Target {
        public interface Listener {
            void onLoaded(int position);

            void onFail(int position);
        }

        public int position;
        Listener listener;
        Context context;

        public BitmapTarget(int position, Context context) {
            this.position = position;
            this.context = context;
        }

        public BitmapTarget(int position, Listener listener, Context context) {
            this.position = position;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            MLogKt.log(AdPlayer.class.getSimpleName(), "debug onBitmapFailed:" + position, Log.INFO);

            if (listener != null) {
                listener.onFail(position);
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Images wider than 70% of the screen width are scaled down with their aspect ratio
            // kept. For example, a 1080 px screen gives w = 756; a 1512x800 image gets k = 0.5 and
            // becomes 756x400. Narrower images are kept as they are.
            float ox = bitmap.getWidth();
            float oy = bitmap.getHeight();

            int w = Math.round(ScreenTools.getScreenWidth(context) * 0.7f);
            if (ox > w) {
                float k = w / ox;
                int h = Math.round(oy * k);
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
            }
            // Expects bitMap to have been created by start() or instantiateItem. It is keyed by
            // the decimal string of the position.
            bitMap.put(String.valueOf(position), bitmap);
            // If the adapter has already built this page, the image is shown right away.
            if (imageViews != null && imageViews.containsKey(position))
                imageViews.get(position).setImageBitmap(bitmap);

            if (listener != null) {
                listener.onLoaded(position);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            MLogKt.log(AdPlayer.class.getSimpleName(), "debug onPrepareLoad image:" + position, Log.VERBOSE);
        }
    }

    /**
     * Static, so cached bitmaps and views are shared by every AdPlayer keyed only by position; set()
     * empties the bitmaps.
     */
    public static HashMap<String, Bitmap> bitMap;
    /**
     * Page views keyed by position wrapped into the ads range. instantiateItem fills this map and
     * BitmapTarget reads it.
     */
    static HashMap<Integer, ImageView> imageViews;

    class MAdapter extends BasicPagerAdapter {
        public MAdapter(Context context, List<View> viewList) {
            super(context, viewList);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view registered in imageViews for this position, not the object passed
            // in.
            container.removeView(imageViews.get(position));
        }

        @SuppressLint("ClickableViewAccessibility")
        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the ImageViews built in populateViews and reused, not new ones.
            ImageView view = (ImageView) viewList.get(position);
            try {
                container.addView(view);
            } catch (Exception e) {
                // ignore: the view may already have a parent
            }

            if (bitMap == null)
                bitMap = new HashMap<>();

            if (imageViews == null)
                imageViews = new HashMap<>();

            // Wraps the position, for example 4 with 3 ads gives 1, so that the registered key
            // matches what BitmapTarget looks up.
            int p = position >= ads.size() ? position % ads.size() : position;
            imageViews.put(p, view);

            Bitmap bitmap = null;
            String k = String.valueOf(position);
            if (bitMap.containsKey(k))
                bitmap = bitMap.get(k);

            // A recycled bitmap can't be drawn, so it is treated like a missing one and loaded
            // again.
            if (bitmap != null && !bitmap.isRecycled()) {
                view.setImageBitmap(bitMap.get(String.valueOf(position)));
            } else {
                Adver adver = ads.get(position);
                Picasso.get().load(adver.img).into(new BitmapTarget(position, context));
            }
            // Keeps this page above any other child left in the container.
            view.bringToFront();
            return view;
        }

        @Override
        public int getCount() {
            // Null-safe, unlike the base class.
            return viewList == null ? 0 : viewList.size();
        }
    }
}
