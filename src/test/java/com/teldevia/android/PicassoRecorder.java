package com.teldevia.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test stand-in for the image host: the Picasso instance the app gets answers every image address
 * with a small bitmap (an address holding "bad" fails) and records the addresses asked for.
 */
public final class PicassoRecorder extends RequestHandler {
    public final List<String> uris = Collections.synchronizedList(new ArrayList<String>());

    public static PicassoRecorder install(Context context) throws Exception {
        PicassoRecorder recorder = new PicassoRecorder();
        Picasso picasso = new Picasso.Builder(context).addRequestHandler(recorder).memoryCache(Cache.NONE).build();
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, picasso);
        return recorder;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return true;
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String uri = request.uri.toString();
        uris.add(uri);
        if (uri.contains("bad")) {
            throw new IOException("unreachable " + uri);
        }
        return new Result(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
    }

    /**
     * Runs the main looper until the condition holds. Picasso answers from its own threads and
     * batches its answers with a delay on the (test-driven) clock, so the clock moves on a little
     * each round.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
