/*
 * Runs one JSON request per instance like Http, but exec starts the OkHttp task directly instead
 * of going through a Handler, and it logs the request and response with requestName and tag. The
 * constructor registers a network-state receiver. Going offline shows a cancelable no-network
 * dialog when KBaseActivityKt.isRunning() is true, and reconnecting dismisses it and calls exec.
 * In onPostExecute the receiver is unregistered first; a null result goes to onError, otherwise
 * get runs, and any exception from get is routed to onError.
 */
package com.teldevia.android.api.http;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.NetworkInfo;

import com.drateza.obj.bundle.BasicBundle;
import com.teldevia.android.R;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.MLogKt;
import com.teldevia.base.receiver.NetworkStateReceiver;

public abstract class Http2<T> {

    Context context;
    /**
     * tag and requestName appear only in log lines.
     */
    String url, tag, requestName;
    private BasicBundle bundle;
    NetworkStateReceiver networkReceiver;
    boolean showErrors;
    /**
     * Set on the first exec that passes the connectivity check, and not cleared in this class.
     */
    boolean requesting;

    Class<T> responseType;

    public abstract void get(T rs);

    public abstract void onError(String msg, String errorLine);

    AlertDialog dialog;

    /**
     * Both shorter constructors pass a null bundle, which makes OkHttp send a GET.
     */
    public Http2(Context context, String url, Class<T> responseType, String tag, String requestName) {
        this(context, url, null, responseType, tag, requestName);
    }

    public Http2(Context context, String url, Class<T> responseType, boolean showErrors, String tag, String requestName) {
        this(context, url, null, responseType, tag, requestName);
        this.showErrors = showErrors;
    }

    public Http2(Context context, String url, BasicBundle bundle, Class<T> responseType, String tag, String requestName) {
        this.context = context;
        this.url = url;
        this.responseType = responseType;
        this.bundle = bundle;
        this.tag = tag;
        this.requestName = requestName;
        init();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    private void init() {
        if (networkReceiver == null) {
            networkReceiver = new NetworkStateReceiver(context) {
                @Override
                public void onNetworkChange(NetworkInfo networkInfo, boolean isInternetConnected) {
                    // Unlike Http, reconnect handling does not check KBaseActivityKt.isRunning();
                    // here that check only gates building the dialog.
                    if (isInternetConnected) {
                        dismissDialog();
                        exec();
                    } else {
                        if (dialog == null || !dialog.isShowing()) {
                            if (!KBaseActivityKt.isRunning()) return;
                            dialog = new AlertDialog.Builder(context).create();
                            // Cancelable, so the user can dismiss it; dismissal unregisters the
                            // receiver, and no automatic retry follows.
                            dialog.setCancelable(true);
                            dialog.setMessage(context.getString(R.string.no_network));
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    unregisterReceiver();
                                }
                            });
                            try {
                                dialog.show();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }.register("com.teldevia.android.api.http Http2");
        }
    }

    private void unregisterReceiver() {
        if (networkReceiver != null) {
            try {
                networkReceiver.unregister("Http2");
            } catch (Exception e) {
            }
            networkReceiver = null;
        }
    }

    public void exec() {
        if (!NetworkStateReceiver.isConnectedInternet(context)) return;
        // Checked after connectivity, so an offline call leaves requesting false and a later exec
        // can still start the request.
        if (requesting) return;

        requesting = true;
        MLogKt.logi("Http2", "dex master [REQUEST]: (" + requestName + ") from:" + tag + "\n" + url);
        new OkHttp<T>(context, url, bundle, responseType, showErrors) {
            @Override
            protected void onPostExecute(T rs) {
                // Unregistering happens before either outcome, so network changes after the
                // response are ignored.
                unregisterReceiver();
                if (rs == null) {
                    MLogKt.loge("Http2", "dex master [RESPONSE] (" + requestName + ") ERROR -onPostExecute null");
                    onError(null, "onPostExecute null");
                    return;
                }
                try {
                    MLogKt.logw("Http2", "dex master [RESPONSE] (" + requestName + ")......");
                    // The qualifier is needed because, inside this AsyncTask subclass, an
                    // unqualified get resolves to AsyncTask's own get methods.
                    Http2.this.get(rs);
                } catch (Exception e) {
                    MLogKt.loge("Http2", "dex master [RESPONSE] (" + requestName + ") ERROR: " + String.valueOf(e.getMessage()));
                    onError(e.getMessage(), "ACT_RESPONSE try-catch");
                }

            }
        }.execute();
    }

}
