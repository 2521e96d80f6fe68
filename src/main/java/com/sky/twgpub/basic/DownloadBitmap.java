/*
 * Downloads images over HTTP on AsyncTasks and hands each decoded Bitmap to one Listener, keyed by
 * URL. download() registers a task in syncTasks before starting it. onPostExecute delivers a
 * bitmap only if its URL is still registered, and recycles it otherwise. cancel() unregisters and
 * cancels every registered task.
 */
package com.sky.twgpub.basic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.teldevia.base.MLogKt;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadBitmap {
    /**
     * URL to running task. Downloading the same URL twice replaces the first entry. Whichever task
     * finishes first removes the key and delivers, and the other then finds no key and recycles
     * its bitmap.
     */
    HashMap<String, Sync> syncTasks;
    Listener listener;

    class Sync extends AsyncTask<Void, Void, Bitmap> {
        String url;

        @Override
        protected Bitmap doInBackground(Void... strings) {
            try {
                MLogKt.log(DownloadBitmap.class.getSimpleName(), "準備下載圖片: " + url);
                URL ur = new URL(url);
                HttpURLConnection con = (HttpURLConnection) ur.openConnection();
                con.setDoInput(true);
                con.connect();
                InputStream input = con.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                return bitmap;
            } catch (IOException e) {
            }
            return null;
        }

        void startDownload(String URL) {
            this.url = URL;
            execute();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            MLogKt.log(DownloadBitmap.class.getSimpleName(), "已下載圖片: " + url);
            // Runs on the main thread, as AsyncTask does for onPostExecute.
            if (syncTasks.containsKey(url)) {
                syncTasks.remove(url);
                listener.onDownload(url, bitmap);
            } else {
                MLogKt.log(DownloadBitmap.class.getSimpleName(), "回收圖片: " + url);
                if (bitmap != null) {
                    try {
                        bitmap.recycle();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public interface Listener {
        void onDownload(String url, Bitmap bitmap);
    }

    public DownloadBitmap(Listener listener) {
        this.listener = listener;
    }

    public void cancel() {
        if (syncTasks != null) {
            // Works on a copy of the keys so that removing entries doesn't disturb the iteration.
            List<String> cps = new ArrayList<>(syncTasks.keySet());
            for (String p : cps) {
                if (syncTasks.containsKey(p)) {
                    Sync sync = syncTasks.get(p);
                    syncTasks.remove(p);
                    if (sync != null) {
                        try {
                            // cancel(true) may interrupt the background thread; a cancelled
                            // AsyncTask gets onCancelled instead of onPostExecute.
                            sync.cancel(true);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }


    public void download(String URL) {
        if (syncTasks == null) {
            syncTasks = new HashMap<>();
        }
        // An AsyncTask can be executed only once, so each download gets a new Sync.
        Sync t = new Sync();
        syncTasks.put(URL, t);
        t.startDownload(URL);
    }
}
