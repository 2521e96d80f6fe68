/*
 * Drives LaunchAd over a plain ImageView with three URLs while recording the images Picasso is
 * asked for. It advances the main looper's clock in steps of LaunchAd.SHOW_MS to check when each
 * image gives way to the next and when onFinish runs.
 */
package com.teldevia.android.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.teldevia.android.PicassoRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LaunchAdTest {

    /** Each splash image stays up for its time before the next; one that fails is skipped; then the flow goes on. */
    @Test
    public void splashAds_shownInTurnThenFinish() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PicassoRecorder images = PicassoRecorder.install(activity);
        final ImageView view = new ImageView(activity);
        final AtomicInteger finished = new AtomicInteger();
        // This anonymous subclass counts onFinish calls, so the test can check that it runs once,
        // and only at the end.
        new LaunchAd(activity) {
            @Override
            protected void onFinish() {
                finished.incrementAndGet();
            }
        }.start(view, Arrays.asList("http://ads/1.png", "http://ads/bad.png", "http://ads/2.png"));

        assertTrue(PicassoRecorder.await(() -> view.getDrawable() != null));
        // At 100 ms short of SHOW_MS, the first image is still the only one requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LaunchAd.SHOW_MS - 100));
        assertEquals(Arrays.asList("http://ads/1.png"), images.uris);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Once SHOW_MS has passed, the next image is requested; bad.png fails and 2.png follows
        // without further clock time, while finished stays 0.
        assertTrue(PicassoRecorder.await(() -> images.uris.size() == 3));
        assertEquals(0, finished.get());
        assertTrue(PicassoRecorder.await(() -> {
            // Each poll advances another SHOW_MS until 2.png's time ends and onFinish has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LaunchAd.SHOW_MS));
            return finished.get() == 1;
        }));
        assertEquals(Arrays.asList("http://ads/1.png", "http://ads/bad.png", "http://ads/2.png"), images.uris);
    }
}
