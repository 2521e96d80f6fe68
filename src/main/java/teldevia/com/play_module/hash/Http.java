/*
 * Runs one request built from a bundle and decoded as entityClass, then hands the outcome to
 * subclass callbacks on the thread whose Looper created the handler. exec checks connectivity
 * first: when offline it calls networkNotWork and shows a dialog whose button reruns exec, and
 * when online it posts message 10. Message 10 starts an OkHttp call whose null result goes to
 * onError; any other result is kept, and message 11 passes it to get.
 */
package teldevia.com.play_module.hash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.drateza.obj.bundle.BasicBundle;
import com.teldevia.base.receiver.NetworkStateReceiver;

import teldevia.com.play_module.OkHttp;
import teldevia.com.play_module.R;

public abstract class Http<T> {


    Context context;
    Class<T> entityClass;
    BasicBundle bundle;
    Handler handler;
    /**
     * Set just before message 11 is posted; message 11 casts it to T for get.
     */
    Object result;

    public Http(Context context, BasicBundle bundle, Class<T> entityClass) {
        this.context = context;
        this.bundle = bundle;
        this.entityClass = entityClass;
        // The handler is built here, so the constructor must run on a thread with a Looper,
        // because the no-argument Handler constructor binds to it.
        initHandler();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        new OkHttp(context, bundle, entityClass) {
                            @Override
                            protected void onPostExecute(Object result) {
                                if (result == null) {
                                    Http.this.onError();
                                } else {
                                    Http.this.result = result;
                                    handler.sendEmptyMessage(11);
                                }
                            }
                        }.execute();

                        break;
                    case 11:
                        // A result of the wrong type fails the cast here; that, and any exception
                        // thrown by get, is reported through onError.
                        try {
                            get((T)result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError();
                        }
                        break;

                }
            }
        };
    }

    public abstract void onError();

    public void networkNotWork() {
    }

    public abstract void get(T result);

    public void exec() {
        if (!NetworkStateReceiver.isConnectedInternet(context)) {
            networkNotWork();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setMessage(context.getString(R.string.check_internet));
            builder.setPositiveButton(context.getString(R.string.know), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    exec();
                }
            });

            try {
                builder.show();
            } catch (Exception e) {

            }
            return;
        }
        handler.sendEmptyMessage(10);
    }

}
