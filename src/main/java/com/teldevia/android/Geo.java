/*
 * Checks connectivity and, when online, starts a request whose response type is GeoEntity.
 */
package com.teldevia.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.teldevia.android.api.http.Http;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.SettingsKt;
import com.teldevia.base.receiver.NetworkStateReceiver;

public class Geo {
    Context context;

    public Geo(Context context) {
        this.context = context;

    }

    /**
     * When offline with no running activity, it returns silently. With one running, it shows a
     * dialog that back and outside touches cannot dismiss, and its button calls get again, so the
     * dialog keeps returning until a connection exists.
     */
    public void get() {
        if (!NetworkStateReceiver.isConnectedInternet(context)) {
            if (!KBaseActivityKt.isRunning()) {
                return;
            }

            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setCancelable(false);
            // In debug-network mode the message gains a Geo suffix naming this class as the
            // source.
            b.setMessage(context.getString(
                    R.string.check_internet) + (SettingsKt.getDEBUG_NOT_NETWORK_FROM() ? "Geo" : ""));
            b.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    get();
                }
            });
            b.show();
            return;
        }
        new GeoHttp(context).exec();
    }

    class GeoHttp extends Http<GeoEntity> {

        public GeoHttp(Context context) {
            super(context, "http://api.ipstack.com/check?access_key=YOUR_IPSTACK_ACCESS_KEY", GeoEntity.class);
        }

        @Override
        public void get(GeoEntity entity) {
        }

        @Override
        public void onError(String message, String title) {
        }
    }
}
