/*
 * Runs one JSON request per instance through OkHttp, then passes the parsed result to the
 * subclass's get, or calls onError on failure. The constructor's init builds a network-state
 * receiver and a Handler. exec posts message 10 when internet is available; the handler then
 * starts an OkHttp task. A non-null result is stored in result and posted back as message 11,
 * which unregisters the receiver and calls get. While offline, the receiver can show a
 * non-cancelable no-network dialog, and on reconnect it dismisses the dialog and calls exec again.
 */
package com.teldevia.android.api.http;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.drateza.obj.bundle.BasicBundle;
import com.teldevia.android.R;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.MLogKt;
import com.teldevia.base.receiver.NetworkStateReceiver;

public abstract class Http<T> {

    protected Context context;
    String url, logTag;
    private BasicBundle bundle;
    Handler handler;
    NetworkStateReceiver networkReceiver;
    /**
     * showErrors is passed to each OkHttp task so it can show error dialogs; showNetworkDialog
     * decides whether the receiver builds the offline dialog.
     */
    boolean showErrors, showNetworkDialog;
    /**
     * Set on the first message 10 and not cleared in this class, so an instance starts at most one
     * OkHttp task.
     */
    boolean requesting;

    Class<T> responseType;

    public abstract void get(T rs);

    public abstract void onError(String msg, String errorLine);

    /**
     * Holds the parsed response between the OkHttp callback and the message-11 branch, where it is
     * cast back to T.
     */
    Object result;
    AlertDialog dialog;

    /**
     * Every other constructor delegates here, so init runs exactly once per instance. Flags
     * assigned after this call still take effect, because init reads them only inside callbacks.
     */
    public Http(Context context, String url, BasicBundle bundle, Class<T> responseType, String logTag) {
        this.context = context;
        this.url = url;
        this.responseType = responseType;
        this.bundle = bundle;
        this.logTag = logTag;
        showNetworkDialog = true;
        init();
    }

    private void init() {

        if (networkReceiver == null) {
            networkReceiver = new NetworkStateReceiver(context) {
                @Override
                public void onNetworkChange(NetworkInfo networkInfo, boolean isInternetConnected) {

                    // Network changes are ignored while KBaseActivityKt.isRunning() is false.
                    if (!KBaseActivityKt.isRunning()) return;

                    if (isInternetConnected) {
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        // A reconnect retries the request; exec checks connectivity again and the
                        // requesting flag blocks a second start.
                        exec();
                    } else {
                        // A new dialog is built only when none is showing, so repeated offline
                        // events do not stack dialogs.
                        if (dialog == null || !dialog.isShowing()) {
                            if (KBaseActivityKt.isRunning() && showNetworkDialog) {
                                dialog = new AlertDialog.Builder(context).create();
                                dialog.setCancelable(false);
                                dialog.setMessage(context.getString(R.string.no_network));
                                // Dismissing the dialog also drops the receiver, so later
                                // reconnects no longer call exec automatically.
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
                }
            }.register("com.teldevia.android.api.http");
        }
        // Message 10 starts the request and message 11 delivers the stored result.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        if (requesting) return;
                        requesting = true;
                        // AsyncTask runs onPostExecute on the main thread after doInBackground.
                        new OkHttp<T>(context, url, bundle, responseType, showErrors) {
                            @Override
                            protected void onPostExecute(T rs) {
                                // OkHttp returns null for any exception or for a null body stream,
                                // so this branch ends with onError(null, ...) and no message 11 is
                                // sent.
                                if (rs == null) {
                                    MLogKt.loge(logTag, "api error: -onPostExecute null");
                                    unregisterReceiver();
                                    onError(null, "onPostExecute null");
                                } else {
                                    result = rs;
                                    handler.sendEmptyMessage(11);
                                }
                            }
                        }.execute();
                        break;
                    case 11:
                        // The receiver is released before get runs, so a later connectivity change
                        // cannot rerun this request.
                        unregisterReceiver();
                        // Exceptions thrown by the subclass's get are reported through onError
                        // with the exception's message.
                        try {
                            get((T) result);
                        } catch (Exception e) {
                            MLogKt.loge(logTag, "api error: -ACT_RESPONSE try-catch..." + e.getMessage());
                            onError(e.getMessage(), "ACT_RESPONSE try-catch");
                        }
                        break;
                }
            }
        };
    }

    /**
     * Setting the field to null makes later calls no-ops; errors from unregister are ignored.
     */
    private void unregisterReceiver() {
        if (networkReceiver != null) {
            try {
                networkReceiver.unregister("Http");
            } catch (Exception e) {
            }
            networkReceiver = null;
        }
    }

    /**
     * Does nothing while offline; the receiver's reconnect callback calls exec again while it is
     * still registered.
     */
    public void exec() {
        if (!NetworkStateReceiver.isConnectedInternet(context)) return;

        handler.sendEmptyMessage(10);
    }


    //region Constructors
    public Http(Context context, String url, Class<T> responseType, String logTag) {
        this(context, url, null, responseType, logTag);
        showNetworkDialog = true;
    }

    public Http(Context context, String url, Class<T> responseType) {
        this(context, url, null, responseType, "");
        showNetworkDialog = true;
    }

    public Http(Context context, String url, Class<T> responseType, boolean showErrors) {
        this(context, url, null, responseType, "");
        this.showErrors = showErrors;
        showNetworkDialog = true;
    }

    /**
     * The only constructor that can turn off the offline dialog.
     */
    public Http(Context context, String url, Class<T> responseType, boolean showErrors, boolean showNetworkDialog) {
        this(context, url, null, responseType, "");
        this.showErrors = showErrors;
        this.showNetworkDialog = showNetworkDialog;
    }
    //endregion
}
