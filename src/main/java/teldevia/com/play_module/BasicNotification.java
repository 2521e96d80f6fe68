/*
 * Shows one ongoing notification with a custom remote view as its body; setView creates the
 * builder, so it must run before startNotification, which builds the notification from that
 * builder and posts it.
 */
package teldevia.com.play_module;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

public class BasicNotification {
    public static final int ID = 1;
    Context context;
    NotificationManager notificationManager;
    public Notification notification;
    public NotificationCompat.Builder mBuilder;

    public BasicNotification(Context context) {
        this.context = context;
    }

    public void setView(int resource, BasicRemoteView remoteView) {
        mBuilder = new NotificationCompat.Builder(context).setSmallIcon(resource);
        mBuilder.setContent(remoteView);
    }

    public void startNotification() {
        mBuilder.setOngoing(true);
        notification = mBuilder.build();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the fixed ID replaces any earlier notification from this class instead of
        // adding another.
        notificationManager.notify(ID, notification);
    }
}
