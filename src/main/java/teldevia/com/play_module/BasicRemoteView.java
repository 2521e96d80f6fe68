/*
 * A RemoteViews that builds its own notification in the constructor. On Android O and up it first
 * creates the channel; it then calls initControls so the subclass binds its buttons through
 * bindAction, and then builds. Because initControls runs inside this constructor, a subclass's own
 * fields are not yet assigned when it runs. Every instance posts and cancels under the shared
 * static ID, so showing one replaces any other.
 */
package teldevia.com.play_module;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

/**
 * A notification drawn from a layout (RemoteViews) whose buttons send actions to PlayService.
 * Subclasses bind their buttons in initControls(); startNotification() shows it, dismiss()
 * removes it.
 */
public abstract class BasicRemoteView extends RemoteViews {
    /**
     * The notification id shared by notify and cancel for all instances.
     */
    public static int ID = 2;
    private static final String CHANNEL_ID = "play_control";

    protected Context context;
    protected NotificationCompat.Builder mBuilder;
    public Notification notification;
    private final int requestCode;

    /**
     * @param requestCode request code of the PendingIntents the buttons send
     */
    public BasicRemoteView(Context context, int layoutRes, int smallIconRes, int requestCode) {
        super(context.getPackageName(), layoutRes);
        this.context = context;
        this.requestCode = requestCode;
        // Notification channels exist only from API 26. IMPORTANCE_LOW posts without sound, and
        // creating an existing channel again changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIconRes)
                .setContent(this);
        // The buttons are bound before the first build.
        initControls();
        notification = mBuilder.build();
    }

    protected abstract void initControls();

    /**
     * A tap on viewId starts PlayService with action.
     */
    protected void bindAction(int viewId, String action) {
        Intent intent = new Intent(context, PlayService.class);
        intent.setAction(action);
        // Every button uses the same requestCode and target and differs only in its action, which
        // is enough to keep the PendingIntents apart. FLAG_IMMUTABLE is required from API 31.
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        setOnClickPendingIntent(viewId, pendingIntent);
    }

    public NotificationManager getManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setOnGoing(boolean onGoing) {
        mBuilder.setOngoing(onGoing);
        // Rebuilds so the stored notification carries the flag. startNotification therefore always
        // posts a freshly built one.
        notification = mBuilder.build();
    }

    public void startNotification(boolean onGoing) {
        setOnGoing(onGoing);
        getManager().notify(ID, notification);
    }

    public void dismiss() {
        // Removes whichever notification was last posted under the shared ID.
        getManager().cancel(ID);
    }
}
